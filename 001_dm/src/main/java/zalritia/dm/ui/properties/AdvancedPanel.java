/*
 * Edits three settings of a receiver's configuration and offers a button that powers off its
 * clickers. The fields are filled from the configuration when the panel is built and are written
 * back only by saveProperties. With no configuration, the boxes start unticked, the group spinner
 * starts at 0 and saving does nothing. Powering off runs right after confirmation and does not
 * wait for saving.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.ui.SwingWorker;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

/** A receiver's clicker capabilities and polled groups, and powering its clickers off. */
public class AdvancedPanel extends DevicePropertiesBasePanel {

	private final ISrsConfiguration config;
	private final JCheckBox spark;
	private final JCheckBox ping;
	private final JSpinner group;

	public AdvancedPanel(final PropertiesForm owner, final ISrsDevice device) {
		config = device.getConfiguration();
		// getConfiguration may return null, so every read below is guarded by has.
		boolean has = config != null;
		spark = addRow(null, new JCheckBox(DmResourceBundle.getString("SPARK_CAPABILITIES"), has && config.isSparkCapabilities()));
		ping = addRow(null, new JCheckBox(DmResourceBundle.getString("PING_CAPABILITIES"), has && config.isPingCapabilities()));
		// The upper bound keeps the group within a short, so the cast in saveProperties never
		// changes it; a larger stored group is shown as 32767.
		group = addRow("GROUP_POLLING", spinner(has ? config.getGroup() : 0, 0, Short.MAX_VALUE, 1));
		JButton powerOffButton = addRow(null, new JButton(DmResourceBundle.getString("POWER_OFF")));
		powerOffButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (JOptionPane.showConfirmDialog(owner, DmResourceBundle.getString("POWER_OFF_CONFIRM"), DmResourceBundle.getString("POWER_OFF"),
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					// The power-off call runs on a worker thread, off the event dispatch thread;
					// its result is discarded.
					new SwingWorker() {
						@Override
						public Object construct() {
							device.powerDownClickers();
							return null;
						}
					}.start();
				}
			}
		});
	}

	@Override
	public void saveProperties() {
		if (config != null) {
			config.setSparkCapabilities(spark.isSelected());
			config.setPingCapabilities(ping.isSelected());
			config.setGroup((short) intValue(group));
		}
	}
}
