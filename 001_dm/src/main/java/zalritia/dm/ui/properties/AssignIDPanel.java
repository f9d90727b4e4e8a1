package zalritia.dm.ui.properties;

import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.ui.SwingWorker;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** Writes a unique (student) id into a clicker chosen from those the Gen3 receiver has heard. */
public class AssignIDPanel extends JPanel implements IIncomingDataListener<Object> {

	private final ISrsDevice device;
	private final DefaultListModel clickers = new DefaultListModel();
	private final JList clickerList = new JList(clickers);
	private final JTextField idField = new JTextField(16);

	public AssignIDPanel(ISrsDevice device) {
		super(new BorderLayout(0, 8));
		this.device = device;
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton assignButton = new JButton(DmResourceBundle.getString("ASSIGN_UNIQUE_ID"));
		assignButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				assign();
			}
		});
		JPanel south = new JPanel();
		south.add(new JLabel(DmResourceBundle.getString("UNIQUE_ID")));
		south.add(idField);
		south.add(assignButton);
		add(new JLabel("<html>" + DmResourceBundle.getString("ASSIGN_ID_HELP") + "</html>"), BorderLayout.NORTH);
		add(new JScrollPane(clickerList), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		device.addKeypadDataListener(this);
	}

	private void assign() {
		final String clickerId = (String) clickerList.getSelectedValue();
		final String id = idField.getText().trim();
		if (clickerId != null && id.length() > 0) {
			new SwingWorker() {
				@Override
				public Object construct() {
					((ISrsDeviceIO) device.getDeviceIO()).writeStudentID(clickerId, id);
					return null;
				}
			}.start();
		}
	}

	public void release() {
		device.removeKeypadDataListener(this);
	}

	public void onIncomingData(Object data) {
		ConfigureClickersManager.addClickerIds(data, clickers);
	}
}
