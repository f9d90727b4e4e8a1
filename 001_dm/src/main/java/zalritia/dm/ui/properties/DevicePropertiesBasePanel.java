package zalritia.dm.ui.properties;

import zalritia.dm.ui.languages.DmResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

/** A tab of the device properties dialog; saveProperties writes its fields to the device. */
public abstract class DevicePropertiesBasePanel extends JPanel {

	private DefaultFormBuilder builder;

	public abstract void saveProperties();

	/** Appends a row to the panel's form: the string of labelKey (none for null) and the component. */
	protected <T extends JComponent> T addRow(String labelKey, T component) {
		// Made on the first row, so a panel that adds no rows gets no form.
		if (builder == null) {
			// Label right-aligned, a 4dlu gap, the component, then a growing column.
			builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref, pref:grow"), this);
			builder.setDefaultDialogBorder();
		}
		builder.append(labelKey == null ? "" : DmResourceBundle.getString(labelKey), component);
		builder.nextLine();
		return component;
	}

	/** A spinner over min..max showing value, brought into that range. */
	protected static JSpinner spinner(int value, int min, int max, int step) {
		// SpinnerNumberModel rejects a value outside min..max, so it is clamped first: 7000 over
		// 0..5000 shows 5000.
		return new JSpinner(new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, step));
	}

	protected static int intValue(JSpinner spinner) {
		return ((Number) spinner.getValue()).intValue();
	}
}
