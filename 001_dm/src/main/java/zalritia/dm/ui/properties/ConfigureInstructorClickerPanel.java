/*
 * Shows a checkbox and an id field for a receiver's instructor clicker; both are read from the
 * device when built and written back by saveProperties.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/** Whether a receiver takes an instructor clicker, and that clicker's id. */
public class ConfigureInstructorClickerPanel extends DevicePropertiesBasePanel {

	private final ISrsDevice device;
	private final JCheckBox enableCheckBox;
	private final JTextField idField;

	public ConfigureInstructorClickerPanel(ISrsDevice device) {
		this.device = device;
		enableCheckBox = addRow(null, new JCheckBox(DmResourceBundle.getString("ENABLE_INSTRUCTOR_CLICKER"), device.isEnableInstructorClicker()));
		idField = addRow("INSTRUCTOR_CLICKER_ID", new JTextField(device.getInstructorClickerId(), 10));
		// The field starts enabled only when the box is ticked, and the listener keeps it in step
		// after each click.
		idField.setEnabled(enableCheckBox.isSelected());
		enableCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				idField.setEnabled(enableCheckBox.isSelected());
			}
		});
	}

	@Override
	public void saveProperties() {
		device.setEnableInstructorClicker(enableCheckBox.isSelected());
		// The id is trimmed and saved even when the box is unticked, since the disabled field
		// keeps its text.
		device.setInstructorClickerId(idField.getText().trim());
	}
}
