/*
 * Edits which Workspace command each Mobi touch tool key runs. Only keys whose stored command is a
 * WorkspaceCommand become table rows. Selecting a row shows its command in the combo box, and
 * choosing in the combo box records a pending edit for that row in the table model. saveProperties
 * commits the edits to the command map and then sends the device the command IDs of every
 * WorkspaceCommand in the map, in the map's iteration order.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.MobiTouchMessageProcessor;
import zalritia.dm.devices.WorkspaceCommand;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.renderers.MyComboBoxRenderer;
import zalritia.dm.ui.renderers.MyTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** The Workspace tool keys of a Mobi touch: each key's tool is picked from Workspace's tools. */
public class SoftKeysPanelMobiTouch extends DevicePropertiesBasePanel {

	private final ICommandMap commandMap;
	private final IPointerDevice device;
	private final SoftKeyTableModel tableModel;
	private final JTable actionTable = new JTable();
	private final JComboBox actionComboBox = new JComboBox(WorkspaceCommand.getSupportedCommands());

	public SoftKeysPanelMobiTouch(ICommandMap commandMap, IPointerDevice device) {
		this.commandMap = commandMap;
		this.device = device;
		setLayout(new BorderLayout(0, 8));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		// Keys are filtered on their stored command once, at construction, so a key becomes a row
		// only if it already holds a WorkspaceCommand.
		List<Integer> toolKeys = new ArrayList<Integer>();
		for (Integer key : commandMap.getProgrammableKeys()) {
			if (commandMap.getCommandMap().get(key) instanceof WorkspaceCommand) {
				toolKeys.add(key);
			}
		}
		tableModel = new SoftKeyTableModel(commandMap, toolKeys);
		actionTable.setModel(tableModel);
		actionTable.setDefaultRenderer(Object.class, new MyTableCellRenderer());
		actionComboBox.setRenderer(new MyComboBoxRenderer());
		actionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag and reacts once the selection settles.
				if (!e.getValueIsAdjusting()) {
					IDeviceCommand command = tableModel.getDeviceCommand(actionTable.getSelectedRow());
					// With no row selected the row index is -1, getDeviceCommand returns null, and
					// the combo box keeps its item.
					if (command != null) {
						actionComboBox.setSelectedItem(command);
					}
				}
			}
		});
		actionComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no row selected, the row is -1 and setDeviceCommand ignores the choice.
				tableModel.setDeviceCommand(actionTable.getSelectedRow(), (IDeviceCommand) actionComboBox.getSelectedItem());
			}
		});
		JPanel south = new JPanel(new BorderLayout(0, 4));
		south.add(new JLabel(DmResourceBundle.getString("ACTION_TYPE_WORKSPACE_R2")), BorderLayout.NORTH);
		south.add(actionComboBox, BorderLayout.CENTER);
		add(new JScrollPane(actionTable), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		// Selects the first row so the combo box starts on its command. With no tool keys,
		// getDeviceCommand returns null for index 0 and setDeviceCommand ignores it.
		actionTable.getSelectionModel().setSelectionInterval(0, 0);
	}

	@Override
	public void saveProperties() {
		// Commits first, so the loop below reads the edited commands from the map.
		tableModel.commitSoftKeyChanges();
		// The Mobi reports its tool keys on every connect, so it is sent the chosen tools, one id a
		// key in the map's order, as resetting the annotation tools does.
		byte[] buttonIDArray = new byte[18];
		// Next free slot of the 18-byte array; each WorkspaceCommand takes one, and unused slots
		// stay 0.
		int i = 0;
		for (IDeviceCommand command : commandMap.getCommandMap().values()) {
			if (command instanceof WorkspaceCommand) {
				// Keeps the command ID's low 8 bits, e.g. ID 0x1A3 becomes byte 0xA3.
				buttonIDArray[i++] = (byte) (((WorkspaceCommand) command).getWorkspaceCommandID().getCommandId() & 0xFF);
			}
		}
		// Sent on every save, whether or not any key was changed.
		MobiTouchMessageProcessor.sendMessageToDevice(device, RFCommHIDMessageFactory.buildSetupWorkspaceButtonsMessage(buttonIDArray));
	}
}
