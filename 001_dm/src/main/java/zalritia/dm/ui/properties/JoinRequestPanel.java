/*
 * Edits seven join-request settings of a receiver configuration. The constructor reads each
 * current value into a spinner row, and saveProperties writes each spinner back through the
 * matching setter. Most settings come in pairs, one value for when a question is open and one for
 * when none is. When the device has no configuration, every spinner starts at 0 and saving writes
 * nothing, so the panel still shows but its edits are dropped.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDevice;

import javax.swing.JSpinner;

/** How often a Gen2 receiver asks clickers to join, with and without a question open. */
public class JoinRequestPanel extends DevicePropertiesBasePanel {

	/**
	 * Null when the device has no configuration; saveProperties checks it before writing.
	 */
	private final ISrsConfiguration config;
	/**
	 * Each question / no-question spinner pair maps to one getter and setter pair of the
	 * configuration.
	 */
	private final JSpinner intervalNoQuestion;
	private final JSpinner intervalQuestion;
	private final JSpinner groupsNoQuestion;
	private final JSpinner groupsQuestion;
	private final JSpinner timeSlots;
	private final JSpinner rosterCyclesNoQuestion;
	private final JSpinner rosterCyclesQuestion;

	public JoinRequestPanel(ISrsDevice device) {
		config = device.getConfiguration();
		// Every row falls back to 0 without a configuration, so the panel can still be built for
		// such a device.
		boolean has = config != null;
		intervalNoQuestion = addRow("JOIN_REQUEST_INTERVAL_NO_QUESTION", spinner(has ? config.getJoinRequestIntervalNoQuestion() : 0, 0, 25500, 100));
		intervalQuestion = addRow("JOIN_REQUEST_INTERVAL_QUESTION", spinner(has ? config.getJoinRequestIntervalQuestion() : 0, 0, 25500, 100));
		groupsNoQuestion = addRow("GROUPS_TO_POLL_NO_QUESTION", spinner(has ? config.getGroupsToPollNoQuestion() : 0, 0, 50, 1));
		groupsQuestion = addRow("GROUPS_TO_POLL_QUESTION", spinner(has ? config.getGroupsToPollQuestion() : 0, 0, 50, 1));
		timeSlots = addRow("JOIN_REQUEST_TIME_SLOTS", spinner(has ? config.getNumberOfTimeSlotsForAsynchronousJoinRequests() : 0, 0, 255, 1));
		rosterCyclesNoQuestion = addRow("ROSTER_CYCLES_NO_QUESTION", spinner(has ? config.getPollingCyclesBetweenSendingFullRosterJoinNoQuestion() : 0, 0, 255, 1));
		rosterCyclesQuestion = addRow("ROSTER_CYCLES_QUESTION", spinner(has ? config.getPollingCyclesBetweenSendingFullRosterJoinQuestion() : 0, 0, 255, 1));
	}

	@Override
	public void saveProperties() {
		// Without a configuration the edits have nowhere to go and are discarded.
		if (config != null) {
			config.setJoinRequestIntervalNoQuestion(intValue(intervalNoQuestion));
			config.setJoinRequestIntervalQuestion(intValue(intervalQuestion));
			config.setGroupsToPollNoQuestion(intValue(groupsNoQuestion));
			config.setGroupsToPollQuestion(intValue(groupsQuestion));
			config.setNumberOfTimeSlotsForAsynchronousJoinRequests(intValue(timeSlots));
			config.setPollingCyclesBetweenSendingFullRosterJoinNoQuestion(intValue(rosterCyclesNoQuestion));
			config.setPollingCyclesBetweenSendingFullRosterJoinQuestion(intValue(rosterCyclesQuestion));
		}
	}
}
