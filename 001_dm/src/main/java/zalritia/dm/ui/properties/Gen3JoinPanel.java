/*
 * Edits a Gen3 receiver's join settings. These are an automatic join switch, a join messaging
 * performance value from 0 to 255, and an optional minimum count of polled keypads from 200 to
 * 1000 in steps of 10. One listener keeps each spinner's enabled state in line with its checkbox.
 * It runs once at the end of the constructor so the first state matches the loaded values.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

/** How a Gen3 (Pulse) receiver lets clickers join; automatic settings turn the values off. */
public class Gen3JoinPanel extends DevicePropertiesBasePanel {

	private final ISrsConfiguration config;
	private final JCheckBox autoJoin;
	private final JSpinner joinMessagingPerformance;
	private final JCheckBox allowMinimumPolled;
	private final JSpinner minimumPolled;

	public Gen3JoinPanel(ISrsDevice device) {
		config = device.getConfiguration();
		boolean has = config != null;
		autoJoin = addRow(null, new JCheckBox(DmResourceBundle.getString("AUTO_JOIN_SETTINGS"), has && config.isAutoJoinSettings()));
		joinMessagingPerformance = addRow("JOIN_MESSAGING_PERFORMANCE", spinner(has ? config.getJoinMessagingPerformance() : 0, 0, 255, 1));
		allowMinimumPolled = addRow(null, new JCheckBox(DmResourceBundle.getString("ALLOW_MINIMUM_KEYPADS_POLLED"), has && config.allowMinimumKeypadsPolled()));
		// Without a configuration the spinner starts at 200, the lowest allowed value; a stored
		// value outside 200 to 1000 is clamped, so 50 shows as 200.
		minimumPolled = addRow("MINIMUM_KEYPADS_POLLED", spinner(has ? config.getMinimumKeypadsPolled() : 200, 200, 1000, 10));
		ActionListener enabler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				joinMessagingPerformance.setEnabled(!autoJoin.isSelected());
				minimumPolled.setEnabled(allowMinimumPolled.isSelected());
			}
		};
		autoJoin.addActionListener(enabler);
		allowMinimumPolled.addActionListener(enabler);
		// The listener ignores its event, so null is passed just to apply the initial enabled
		// states.
		enabler.actionPerformed(null);
	}

	@Override
	public void saveProperties() {
		if (config != null) {
			config.setAutoJoinSettings(autoJoin.isSelected());
			// Disabled spinners are still saved with whatever value they show.
			config.setJoinMessagingPerformance(intValue(joinMessagingPerformance));
			config.setAllowMinimumKeypadsPolled(allowMinimumPolled.isSelected());
			config.setMinimumKeypadsPolled(intValue(minimumPolled));
		}
	}
}
