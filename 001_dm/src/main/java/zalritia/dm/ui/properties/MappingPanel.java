/*
 * Lets the user map a pointer device either to the whole desktop or to one screen. The combo box
 * lists the ID string of every local screen device, and the checkbox mirrors the device's
 * entire-screen flag. The combo box is enabled only while the checkbox is clear. saveProperties
 * writes the flag, and it writes the screen ID only when a single screen is chosen.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.IPointerDevice;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/** Which screen a pointer device's area maps to: the entire desktop or one chosen screen. */
public class MappingPanel extends DevicePropertiesBasePanel {

	private final IPointerDevice device;
	private final JCheckBox entireScreenCheckBox;
	private final JComboBox screenComboBox = new JComboBox();

	public MappingPanel(IPointerDevice device) {
		this.device = device;
		for (GraphicsDevice screen : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			screenComboBox.addItem(screen.getIDstring());
		}
		// A stored ID that matches no listed screen leaves the combo box on its current item, the
		// first screen added.
		if (device.getSelectedScreenID() != null) {
			screenComboBox.setSelectedItem(device.getSelectedScreenID());
		}
		entireScreenCheckBox = addRow(null, new JCheckBox(DmResourceBundle.getString("MAP_ENTIRE_SCREEN"), device.isMapEntireScreen()));
		addRow("MAP_SELECTED_SCREEN", screenComboBox);
		// Sets the starting enabled state, since the listener below reacts only to later clicks.
		screenComboBox.setEnabled(!entireScreenCheckBox.isSelected());
		entireScreenCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				screenComboBox.setEnabled(!entireScreenCheckBox.isSelected());
			}
		});
	}

	@Override
	public void saveProperties() {
		device.setMapEntireScreen(entireScreenCheckBox.isSelected());
		// When the entire screen is mapped, the stored screen ID is left as it was.
		if (!entireScreenCheckBox.isSelected() && screenComboBox.getSelectedItem() != null) {
			device.setSelectedScreenID((String) screenComboBox.getSelectedItem());
		}
	}
}
