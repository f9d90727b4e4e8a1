/*
 * Offers the free serial ports in a modal dialog and, on OK, builds an OLD_CPS_IR device on the
 * chosen port. The port list is read once, in the constructor. isComPortAvailable lets a caller
 * skip showing the dialog when no port is left. The device is built by DeviceBuilder in a
 * SwingWorker. A success adds it to the input device list, and a failure shows a warning over the
 * owner.
 */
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
import javax.swing.JOptionPane;

/** Adds an old CPS IR receiver, which cannot be discovered, on a serial port the user picks. */
public class AddOldDeviceForm extends JDialog {

	private static final Logger logger = Logger.getLogger(AddOldDeviceForm.class.getName());

	private final JComboBox portComboBox = new JComboBox();

	public AddOldDeviceForm(Frame owner) {
		super(owner, DmResourceBundle.getString("ADD_OLD_DEVICE"), true);
		setIconImage(IconFactory.getImage("cpsIrClicker256.png"));
		// Copied into a new list so that removing used ports does not change the list held by the
		// discovery object.
		List<String> ports = new ArrayList<String>(SerialDeviceDiscovery.getInstance().getPortList());
		// Ports held by connected devices cannot take another device.
		ports.removeAll(InputDeviceListModel.getInstance().getUsedSerialPorts());
		for (String port : ports) {
			portComboBox.addItem(port);
		}
		JButton okButton = new JButton(DmResourceBundle.getString("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is disposed before the build starts, so the warning shows over the
				// owner and not over this dialog.
				dispose();
				addDevice((String) portComboBox.getSelectedItem());
			}
		});
		AddDeviceForm.layOut(this, "SERIAL_PORT_LABEL", portComboBox, okButton);
	}

	public boolean isComPortAvailable() {
		return portComboBox.getItemCount() > 0;
	}

	public void showDialog() {
		setVisible(true);
	}

	private void addDevice(final String port) {
		// construct does the slow device creation, and finished then shows any warning. Its result
		// is Boolean.TRUE or Boolean.FALSE.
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
				// get() returns construct's Boolean, so only a failed build reaches the message
				// box.
				if (!((Boolean) get())) {
					JOptionPane.showMessageDialog(getOwner(), DmResourceBundle.getString("CONNECTION_WARNING"),
							DmResourceBundle.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}.start();
	}
}
