package zalritia.dm.ui;

import zalritia.dm.DeviceBuilder;
import zalritia.dm.connections.serial.SerialDeviceDiscovery;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/** Adds an old CPS IR receiver, which cannot be discovered, on a serial port the user picks. */
public class AddOldDeviceForm extends JDialog {

	private static final Logger logger = Logger.getLogger(AddOldDeviceForm.class.getName());

	private final JComboBox portComboBox = new JComboBox();

	public AddOldDeviceForm(Frame owner) {
		super(owner, DmResourceBundle.getString("ADD_OLD_DEVICE"), true);
		setIconImage(IconFactory.getImage("cpsIrClicker256.png"));
		List<String> ports = new ArrayList<String>(SerialDeviceDiscovery.getInstance().getPortList());
		// Ports held by connected devices cannot take another device.
		ports.removeAll(InputDeviceListModel.getInstance().getUsedSerialPorts());
		for (String port : ports) {
			portComboBox.addItem(port);
		}
		JButton okButton = new JButton(DmResourceBundle.getString("OK"));
		JButton cancelButton = new JButton(DmResourceBundle.getString("CANCEL"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				addDevice((String) portComboBox.getSelectedItem());
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel panel = new JPanel(new FormLayout("right:pref, 4dlu, pref:grow", "pref, 10dlu, pref"));
		panel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();
		panel.add(new JLabel(DmResourceBundle.getString("SERIAL_PORT_LABEL")), cc.xy(1, 1));
		panel.add(portComboBox, cc.xy(3, 1));
		panel.add(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), cc.xyw(1, 3, 3));
		setContentPane(panel);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
	}

	public boolean isComPortAvailable() {
		return portComboBox.getItemCount() > 0;
	}

	public void showDialog() {
		setVisible(true);
	}

	private void addDevice(final String port) {
		new SwingWorker() {
			@Override
			public Object construct() {
				DeviceBuilder builder = new DeviceBuilder();
				if (builder.createDevice(ConnectionType.SERIAL, DeviceType.OLD_CPS_IR, port)) {
					InputDeviceListModel.getInstance().addElement(builder.getDevice());
					return Boolean.TRUE;
				}
				logger.warning("No old device could be added on " + port);
				return Boolean.FALSE;
			}

			@Override
			public void finished() {
				if (!((Boolean) get())) {
					JOptionPane.showMessageDialog(getOwner(), DmResourceBundle.getString("CONNECTION_WARNING"),
							DmResourceBundle.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}.start();
	}
}
