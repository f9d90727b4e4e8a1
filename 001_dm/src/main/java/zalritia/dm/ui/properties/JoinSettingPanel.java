/*
 * Edits seven join settings of a receiver configuration. The constructor loads each current value
 * into a spinner row, and saveProperties writes every spinner back through the matching setter in
 * the same order. A device without a configuration shows all spinners at 0, and its edits are
 * never saved.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDevice;

import javax.swing.JSpinner;

/** How a Gen2 receiver lets clickers join. */
public class JoinSettingPanel extends DevicePropertiesBasePanel {

	/**
	 * Null when the device has no configuration; saveProperties tests it before calling any
	 * setter.
	 */
	private final ISrsConfiguration config;
	private final JSpinner joinDuringQuestions;
	private final JSpinner joiningPerformance;
	private final JSpinner unjoinedCycles;
	private final JSpinner batchSize;
	private final JSpinner msecsBetweenBatches;
	private final JSpinner joinTimeout;
	private final JSpinner duplicateAnswerFilter;

	public JoinSettingPanel(ISrsDevice device) {
		config = device.getConfiguration();
		// Each row uses 0 in place of the configuration value when there is none.
		boolean has = config != null;
		joinDuringQuestions = addRow("JOIN_DURING_QUESTIONS", spinner(has ? config.getJoinDuringQuestions() : 0, 0, 10, 1));
		joiningPerformance = addRow("JOINING_PERFORMANCE", spinner(has ? config.getJoiningPerformance() : 0, 0, 10, 1));
		unjoinedCycles = addRow("UNJOINED_CYCLES", spinner(has ? config.getUnjoinedCyclesBetweenRosterCycles() : 0, 0, 10, 1));
		batchSize = addRow("JOIN_BATCH_SIZE", spinner(has ? config.getBatchSizeDuringQuestions() : 0, 0, 50, 1));
		// The batch gap here and the duplicate filter below share the spinner arguments 0, 9900
		// and 100, unlike the small count rows.
		msecsBetweenBatches = addRow("MSECS_BETWEEN_JOIN_BATCHES", spinner(has ? config.getMsecsBetweenJoinBatches() : 0, 0, 9900, 100));
		joinTimeout = addRow("JOIN_TIMEOUT", spinner(has ? config.getJoinTimeout() : 0, 0, 120, 1));
		duplicateAnswerFilter = addRow("DUPLICATE_ANSWER_FILTER", spinner(has ? config.getDuplicateAnswerFilter() : 0, 0, 9900, 100));
	}

	@Override
	public void saveProperties() {
		// With no configuration, the spinner values are dropped.
		if (config != null) {
			config.setJoinDuringQuestions(intValue(joinDuringQuestions));
			config.setJoiningPerformance(intValue(joiningPerformance));
			config.setUnjoinedCyclesBetweenRosterCycles(intValue(unjoinedCycles));
			config.setBatchSizeDuringQuestions(intValue(batchSize));
			config.setMsecsBetweenJoinBatches(intValue(msecsBetweenBatches));
			config.setJoinTimeout(intValue(joinTimeout));
			config.setDuplicateAnswerFilter(intValue(duplicateAnswerFilter));
		}
	}
}
