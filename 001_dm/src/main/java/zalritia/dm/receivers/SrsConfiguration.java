/*
 * Holds one receiver configuration: base channel, power, polling group, and a set of join,
 * polling, answer-handling and capability settings. Most settings are optional Simple XML
 * elements, so a document that omits one leaves that field at its initializer value. Numeric
 * setters reject values outside fixed inclusive ranges with IllegalArgumentException and leave the
 * field unchanged. The four capability and device-identity setters also look up the currently
 * subscribed client, and when one exists and the value actually changes, they send it a freshly
 * built capabilities message. The static copy pushes every persisted setting through another
 * configuration's setters, so that object's checks and notifications apply.
 */
package zalritia.dm.receivers;

import zalritia.dm.IServiceClient;
import zalritia.dm.deviceapi.xml.SrsCapabilities;
import zalritia.dm.ui.InputDeviceListModel;

import org.simpleframework.xml.Element;

public class SrsConfiguration implements ISrsConfiguration {

	/**
	 * Inclusive bounds checked by setBaseChannel, so channels 1 through 75 are accepted.
	 */
	public static final int MIN_CHANNEL = 1;
	public static final int MAX_CHANNEL = 75;

	public static final int DEFAULT_POWER_LEVEL = 3;
	/**
	 * Initial value of the short field group; 1023 fits easily within the short range.
	 */
	public static final int DEFAULT_GROUP_POLLING = 1023;

	private static final int MAX_POWER = 3;
	/**
	 * Shared lower bound for nearly every numeric setter below; only setMinimumKeypadsPolled uses
	 * a different floor.
	 */
	private static final int MIN_VALUE = 0;
	/**
	 * Upper bound for the four settings with no dedicated maximum; 255 is the largest unsigned
	 * 8-bit value.
	 */
	private static final int MAX_BYTE_VALUE = 255;

	/**
	 * For this setting, and for unjoined cycles and batch size, the default equals the maximum, so
	 * a fresh object starts at the top of the allowed range.
	 */
	private static final int DEFAULT_JOIN_DURING_QUESTION = 10;
	private static final int MAX_JOIN_DURING_QUESTION = 10;

	private static final int DEFAULT_JOIN_PERFORMANCE = 0;
	private static final int MAX_JOIN_PERFORMANCE = 10;

	public static final int DEFAULT_UNJOINED_CYCLES_BETWEEN_ROSTER_CYCLES = 10;
	private static final int MAX_UNJOINED_CYCLES_BETWEEN_ROSTER_CYCLES = 10;

	public static final int DEFAULT_BATCH_SIZE = 50;
	public static final int MAX_BATCH_SIZE = 50;

	public static final int DEFAULT_MSECS_BETWEEN_JOIN_BATCHES = 3500;
	private static final int MAX_MSECS_BETWEEN_JOIN_BATCHES = 9900;

	private static final int DEFAULT_JOIN_RESQUEST_INTERVAL_NOQUESTION = 1500;
	private static final int MAX_JOIN_RESQUEST_INTERVAL_NOQUESTION = 25500;

	private static final int DEFAULT_JOIN_REQUEST_INTERVAL_QUESTION = 1500;
	private static final int MAX_JOIN_REQUEST_INTERVAL_QUESTION = 25500;

	public static final int DEFAULT_GROUPS_TO_POLL_NOQUESTION = 2;
	private static final int MAX_GROUPS_TO_POLL_NOQUESTION = 50;

	public static final int MSEC_TO_POLL_ONE_GROUP = 450;

	private static final int DEFAULT_GROUPS_TO_POLL_QUESTION = 6;
	private static final int MAX_GROUPS_TO_POLL_QUESTION = 50;

	public static final int DEFAULT_DUPLICATE_ANSWER_FILTER = 2500;
	private static final int MAX_DUPLICATE_ANSWER_FILTER = 9900;

	private static final int DEFAULT_JOIN_TIMEOUT = 6;
	private static final int MAX_JOIN_TIMEOUT = 120;

	private static final int DEFAULT_JOIN_MESSAGING_PERFORMANCE = 32;
	private static final int DEFAULT_TIME_SLOTS_FOR_JOIN_REQUEST = 32;
	private static final int DEFAULT_POLLING_CYCLE_BETWEEN_SENDING_FULL_ROSTER_NO_QUESTION = 1;
	private static final int DEFAULT_POLLING_CYCLE_BETWEEN_SENDING_FULL_ROSTER_QUESTION = 50;

	/**
	 * The minimum-keypads setting is the one range that does not start at 0: it accepts 200 to
	 * 1000, and its default sits on the lower bound.
	 */
	private static final int DEFAULT_MINIMUM_KEYPADS_POLLED = 200;
	private static final int MINIMUM_KEYPADS_POLLED = 200;
	private static final int MAXIMUM_KEYPADS_POLLED = 1000;

	private int baseChannel = 1;
	private int powerLevel = DEFAULT_POWER_LEVEL;
	private boolean powerOn = true;
	private short group = DEFAULT_GROUP_POLLING;

	/**
	 * With required = false, a missing element is not an error; a field with no initializer, like
	 * this one, then stays false.
	 */
	@Element(required = false)
	private boolean maskResponse;
	@Element(required = false)
	private boolean autoSendResponse;
	@Element(required = false)
	private boolean showCorrectAnswer;
	/**
	 * Unlike the other flags here, this one starts as true.
	 */
	@Element(required = false)
	private boolean advQuestion = true;

	@Element(required = false)
	private int joinDuringQuestions = DEFAULT_JOIN_DURING_QUESTION;
	@Element(required = false)
	private int joinPerformance = DEFAULT_JOIN_PERFORMANCE;
	@Element(required = false)
	private int unjoinedCyclesBetweenRosterCycles = DEFAULT_UNJOINED_CYCLES_BETWEEN_ROSTER_CYCLES;
	@Element(required = false)
	private int batchSize = DEFAULT_BATCH_SIZE;
	@Element(required = false)
	private int msecsBetweenJoinBatches = DEFAULT_MSECS_BETWEEN_JOIN_BATCHES;
	@Element(required = false)
	private int joinRequestIntervalNoQuestion = DEFAULT_JOIN_RESQUEST_INTERVAL_NOQUESTION;
	@Element(required = false)
	private int joinRequestIntervalQuestion = DEFAULT_JOIN_REQUEST_INTERVAL_QUESTION;
	@Element(required = false)
	private int groupsToPollNoQuestion = DEFAULT_GROUPS_TO_POLL_NOQUESTION;
	@Element(required = false)
	private int groupsToPollQuestion = DEFAULT_GROUPS_TO_POLL_QUESTION;
	@Element(required = false)
	private int duplicateAnswerFilter = DEFAULT_DUPLICATE_ANSWER_FILTER;
	@Element(required = false)
	private int joinTimeout = DEFAULT_JOIN_TIMEOUT;

	@Element(required = false)
	private int joinMessagingPerformance = DEFAULT_JOIN_MESSAGING_PERFORMANCE;
	@Element(required = false)
	private int numberOfTimeSlotsForAsynchronousJoinRequests = DEFAULT_TIME_SLOTS_FOR_JOIN_REQUEST;
	@Element(required = false)
	private int pollingCyclesBetweenSendingFullRosterJoinNoQuestion = DEFAULT_POLLING_CYCLE_BETWEEN_SENDING_FULL_ROSTER_NO_QUESTION;
	@Element(required = false)
	private int pollingCyclesBetweenSendingFullRosterJoinQuestion = DEFAULT_POLLING_CYCLE_BETWEEN_SENDING_FULL_ROSTER_QUESTION;

	@Element(required = false)
	private boolean autoJoinSettings = true;

	@Element(required = false)
	private boolean allowMinimumKeypadsPolled = false;
	@Element(required = false)
	private int minimumKeypadsPolled = DEFAULT_MINIMUM_KEYPADS_POLLED;

	/**
	 * Nothing in this class assigns this flag, so its value can only come from deserialization; it
	 * is read only by isSparkCapabilities.
	 */
	@Element(required = false)
	private boolean minimumCapabilities = false;
	@Element(required = false)
	private boolean sparkCapabilities = false;
	@Element(required = false)
	private boolean pingCapabilities = false;
	@Element(required = false)
	private boolean useLogin = false;
	@Element(required = false)
	private boolean useCustomId;
	@Element(required = false)
	private boolean responseCardRfCapabilities = false;

	@Override
	public int getBaseChannel() {
		return baseChannel;
	}

	/**
	 * Validation runs only when the value differs from the current one. With the field at 1,
	 * passing 1 returns silently, while passing 76 throws and the field stays 1.
	 */
	@Override
	public void setBaseChannel(int baseChannel) {
		if (this.baseChannel != baseChannel) {
			if (baseChannel < MIN_CHANNEL || baseChannel > MAX_CHANNEL) {
				throw new IllegalArgumentException("Argument must be from "
						+ MIN_CHANNEL + " to " + MAX_CHANNEL);
			}
			this.baseChannel = baseChannel;
		}
	}

	@Override
	public int getPowerLevel() {
		return powerLevel;
	}

	/**
	 * Same change-first pattern as setBaseChannel, with a range of 0 to 3.
	 */
	@Override
	public void setPowerLevel(int powerLevel) {
		if (this.powerLevel != powerLevel) {
			if (powerLevel < MIN_VALUE || powerLevel > MAX_POWER) {
				throw new IllegalArgumentException("Argument must be from "
						+ MIN_VALUE + " to " + MAX_POWER);
			}
			this.powerLevel = powerLevel;
		}
	}

	@Override
	public boolean isPowerOn() {
		return powerOn;
	}

	@Override
	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}

	@Override
	public short getGroup() {
		return group;
	}

	/**
	 * No range check, so any short value is stored, including negative ones.
	 */
	@Override
	public void setGroup(short group) {
		this.group = group;
	}

	/**
	 * Values are copied through the target's setters rather than its fields, so each one is
	 * range-checked by the target. If a setter throws, every setting already copied stays on the
	 * target and the rest are skipped. Base channel, power level, power state and group are not
	 * copied.
	 */
	public static void copy(ISrsConfiguration target,
			ISrsConfiguration source) {
		target.setAdvQuestion(source.isAdvQuestion());
		target.setAutoSendResponse(source.isAutoSendResponse());
		target.setBatchSizeDuringQuestions(source
				.getBatchSizeDuringQuestions());
		target.setDuplicateAnswerFilter(source.getDuplicateAnswerFilter());
		target.setGroupsToPollNoQuestion(source.getGroupsToPollNoQuestion());
		target.setGroupsToPollQuestion(source.getGroupsToPollQuestion());
		target.setJoinDuringQuestions(source.getJoinDuringQuestions());
		target.setJoiningPerformance(source.getJoiningPerformance());
		target.setJoinRequestIntervalNoQuestion(source
				.getJoinRequestIntervalNoQuestion());
		target.setJoinRequestIntervalQuestion(source
				.getJoinRequestIntervalQuestion());
		target.setJoinTimeout(source.getJoinTimeout());
		target.setMaskResponse(source.isMaskResponse());
		target.setMsecsBetweenJoinBatches(source.getMsecsBetweenJoinBatches());
		target.setShowCorrectAnswer(source.isShowCorrectAnswer());
		target.setUnjoinedCyclesBetweenRosterCycles(source
				.getUnjoinedCyclesBetweenRosterCycles());

		target.setJoinMessagingPerformance(source
				.getJoinMessagingPerformance());
		target.setNumberOfTimeSlotsForAsynchronousJoinRequests(source
				.getNumberOfTimeSlotsForAsynchronousJoinRequests());
		target.setPollingCyclesBetweenSendingFullRosterJoinNoQuestion(source
				.getPollingCyclesBetweenSendingFullRosterJoinNoQuestion());
		target.setPollingCyclesBetweenSendingFullRosterJoinQuestion(source
				.getPollingCyclesBetweenSendingFullRosterJoinQuestion());
		target.setAutoJoinSettings(source.isAutoJoinSettings());

		target.setAllowMinimumKeypadsPolled((source
				.allowMinimumKeypadsPolled()));

		// When the source is this class with minimumCapabilities set, this getter returns true, so
		// the target receives true even if the source's own spark flag was false.
		target.setSparkCapabilities(source.isSparkCapabilities());
		target.setPingCapabilities(source.isPingCapabilities());
		// The target accepts only 200 to 1000. A source value outside that range throws here,
		// after all earlier settings have already been copied.
		target.setMinimumKeypadsPolled(source.getMinimumKeypadsPolled());

		// These last setters can each send a capabilities message when a client is subscribed and
		// the value changes, so one copy can send up to four messages (counting the spark and ping
		// setters above).
		target.setResponseCardRFCapabilities(source
				.isResponseCardRFCapabilities());
		target.setUseLoginTurningDevices(source.getUseLoginTurningDevices());
		target.setUseCustomIdTurningDevices(source
				.getUseCustomIdTurningDevices());
	}

	@Override
	public void setMaskResponse(boolean maskResponse) {
		this.maskResponse = maskResponse;
	}

	@Override
	public boolean isMaskResponse() {
		return maskResponse;
	}

	@Override
	public void setAutoSendResponse(boolean autoSendResponse) {
		this.autoSendResponse = autoSendResponse;
	}

	@Override
	public boolean isAutoSendResponse() {
		return autoSendResponse;
	}

	@Override
	public void setShowCorrectAnswer(boolean showCorrectAnswer) {
		this.showCorrectAnswer = showCorrectAnswer;
	}

	@Override
	public boolean isShowCorrectAnswer() {
		return showCorrectAnswer;
	}

	@Override
	public void setAdvQuestion(boolean advQuestion) {
		this.advQuestion = advQuestion;
	}

	@Override
	public boolean isAdvQuestion() {
		return advQuestion;
	}

	/**
	 * Unlike setBaseChannel, the range check runs on every call, even when the value is unchanged;
	 * 0 to 10 inclusive is accepted.
	 */
	@Override
	public void setJoinDuringQuestions(int joinDuringQuestions) {
		if (joinDuringQuestions >= MIN_VALUE
				&& joinDuringQuestions <= MAX_JOIN_DURING_QUESTION) {
			this.joinDuringQuestions = joinDuringQuestions;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_JOIN_DURING_QUESTION);
		}
	}

	@Override
	public int getJoinDuringQuestions() {
		return joinDuringQuestions;
	}

	@Override
	public void setJoiningPerformance(int joinPerformance) {
		// The literal 0 here is the same lower bound as MIN_VALUE used in the message.
		if (joinPerformance >= 0 && joinPerformance <= MAX_JOIN_PERFORMANCE) {
			this.joinPerformance = joinPerformance;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_JOIN_PERFORMANCE);
		}
	}

	@Override
	public int getJoiningPerformance() {
		return joinPerformance;
	}

	@Override
	public void setUnjoinedCyclesBetweenRosterCycles(
			int unjoinedCyclesBetweenRosterCycles) {
		if (unjoinedCyclesBetweenRosterCycles >= MIN_VALUE
				&& unjoinedCyclesBetweenRosterCycles <= MAX_UNJOINED_CYCLES_BETWEEN_ROSTER_CYCLES) {
			this.unjoinedCyclesBetweenRosterCycles = unjoinedCyclesBetweenRosterCycles;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to "
					+ MAX_UNJOINED_CYCLES_BETWEEN_ROSTER_CYCLES);
		}
	}

	@Override
	public int getUnjoinedCyclesBetweenRosterCycles() {
		return unjoinedCyclesBetweenRosterCycles;
	}

	/**
	 * Stores into the field named batchSize; the XML element name follows that field, not this
	 * method name.
	 */
	@Override
	public void setBatchSizeDuringQuestions(int batchSize) {
		if (batchSize >= MIN_VALUE && batchSize <= MAX_BATCH_SIZE) {
			this.batchSize = batchSize;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_BATCH_SIZE);
		}
	}

	@Override
	public int getBatchSizeDuringQuestions() {
		return batchSize;
	}

	@Override
	public void setMsecsBetweenJoinBatches(int msecsBetweenJoinBatches) {
		// Accepts 0 to 9900 inclusive; for example 3500 is stored, while 9901 throws.
		if (msecsBetweenJoinBatches >= MIN_VALUE
				&& msecsBetweenJoinBatches <= MAX_MSECS_BETWEEN_JOIN_BATCHES) {
			this.msecsBetweenJoinBatches = msecsBetweenJoinBatches;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_MSECS_BETWEEN_JOIN_BATCHES);
		}
	}

	@Override
	public int getMsecsBetweenJoinBatches() {
		return msecsBetweenJoinBatches;
	}

	@Override
	public void setJoinRequestIntervalNoQuestion(
			int joinRequestIntervalNoQuestion) {
		// The two join request intervals share the same 0 to 25500 range, but each is checked
		// against its own constant.
		if (joinRequestIntervalNoQuestion >= MIN_VALUE
				&& joinRequestIntervalNoQuestion <= MAX_JOIN_RESQUEST_INTERVAL_NOQUESTION) {
			this.joinRequestIntervalNoQuestion = joinRequestIntervalNoQuestion;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to "
					+ MAX_JOIN_RESQUEST_INTERVAL_NOQUESTION);
		}
	}

	@Override
	public int getJoinRequestIntervalNoQuestion() {
		return joinRequestIntervalNoQuestion;
	}

	@Override
	public void setJoinRequestIntervalQuestion(int joinRequestIntervalQuestion) {
		if (joinRequestIntervalQuestion >= MIN_VALUE
				&& joinRequestIntervalQuestion <= MAX_JOIN_REQUEST_INTERVAL_QUESTION) {
			this.joinRequestIntervalQuestion = joinRequestIntervalQuestion;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_JOIN_REQUEST_INTERVAL_QUESTION);
		}
	}

	@Override
	public int getJoinRequestIntervalQuestion() {
		return joinRequestIntervalQuestion;
	}

	@Override
	public void setGroupsToPollNoQuestion(int groupsToPollNoQuestion) {
		if (groupsToPollNoQuestion >= MIN_VALUE
				&& groupsToPollNoQuestion <= MAX_GROUPS_TO_POLL_NOQUESTION) {
			this.groupsToPollNoQuestion = groupsToPollNoQuestion;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_GROUPS_TO_POLL_NOQUESTION);
		}
	}

	@Override
	public int getGroupsToPollNoQuestion() {
		return groupsToPollNoQuestion;
	}

	@Override
	public void setGroupsToPollQuestion(int groupsToPollQuestion) {
		if (groupsToPollQuestion >= MIN_VALUE
				&& groupsToPollQuestion <= MAX_GROUPS_TO_POLL_QUESTION) {
			this.groupsToPollQuestion = groupsToPollQuestion;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_GROUPS_TO_POLL_QUESTION);
		}
	}

	@Override
	public int getGroupsToPollQuestion() {
		return groupsToPollQuestion;
	}

	@Override
	public void setDuplicateAnswerFilter(int duplicateAnswerFilter) {
		if (duplicateAnswerFilter >= MIN_VALUE
				&& duplicateAnswerFilter <= MAX_DUPLICATE_ANSWER_FILTER) {
			this.duplicateAnswerFilter = duplicateAnswerFilter;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_DUPLICATE_ANSWER_FILTER);
		}
	}

	@Override
	public int getDuplicateAnswerFilter() {
		return duplicateAnswerFilter;
	}

	@Override
	public void setJoinTimeout(int joinTimeout) {
		// Accepts 0 to 120 inclusive, starting from a default of 6.
		if (joinTimeout >= MIN_VALUE && joinTimeout <= MAX_JOIN_TIMEOUT) {
			this.joinTimeout = joinTimeout;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_JOIN_TIMEOUT);
		}
	}

	@Override
	public int getJoinTimeout() {
		return joinTimeout;
	}

	@Override
	public int getJoinMessagingPerformance() {
		return joinMessagingPerformance;
	}

	@Override
	public int getNumberOfTimeSlotsForAsynchronousJoinRequests() {
		return numberOfTimeSlotsForAsynchronousJoinRequests;
	}

	@Override
	public int getPollingCyclesBetweenSendingFullRosterJoinNoQuestion() {
		return pollingCyclesBetweenSendingFullRosterJoinNoQuestion;
	}

	@Override
	public int getPollingCyclesBetweenSendingFullRosterJoinQuestion() {
		return pollingCyclesBetweenSendingFullRosterJoinQuestion;
	}

	@Override
	public void setJoinMessagingPerformance(int joinMessagingPerformance) {
		// This setter and the next three accept 0 to 255; for example 256 or -1 throws and the
		// stored value stays as it was.
		if (joinMessagingPerformance >= MIN_VALUE
				&& joinMessagingPerformance <= MAX_BYTE_VALUE) {
			this.joinMessagingPerformance = joinMessagingPerformance;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_BYTE_VALUE);
		}
	}

	@Override
	public void setNumberOfTimeSlotsForAsynchronousJoinRequests(
			int numberOfTimeSlotsForAsynchronousJoinRequests) {
		if (numberOfTimeSlotsForAsynchronousJoinRequests >= MIN_VALUE
				&& numberOfTimeSlotsForAsynchronousJoinRequests <= MAX_BYTE_VALUE) {
			this.numberOfTimeSlotsForAsynchronousJoinRequests = numberOfTimeSlotsForAsynchronousJoinRequests;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_BYTE_VALUE);
		}
	}

	@Override
	public void setPollingCyclesBetweenSendingFullRosterJoinNoQuestion(
			int pollingCyclesBetweenSendingFullRosterJoinNoQuestion) {
		if (pollingCyclesBetweenSendingFullRosterJoinNoQuestion >= MIN_VALUE
				&& pollingCyclesBetweenSendingFullRosterJoinNoQuestion <= MAX_BYTE_VALUE) {
			this.pollingCyclesBetweenSendingFullRosterJoinNoQuestion = pollingCyclesBetweenSendingFullRosterJoinNoQuestion;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_BYTE_VALUE);
		}
	}

	@Override
	public void setPollingCyclesBetweenSendingFullRosterJoinQuestion(
			int pollingCyclesBetweenSendingFullRosterJoinQuestion) {
		if (pollingCyclesBetweenSendingFullRosterJoinQuestion >= MIN_VALUE
				&& pollingCyclesBetweenSendingFullRosterJoinQuestion <= MAX_BYTE_VALUE) {
			this.pollingCyclesBetweenSendingFullRosterJoinQuestion = pollingCyclesBetweenSendingFullRosterJoinQuestion;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MIN_VALUE + " to " + MAX_BYTE_VALUE);
		}
	}

	@Override
	public boolean isAutoJoinSettings() {
		return autoJoinSettings;
	}

	@Override
	public void setAutoJoinSettings(boolean autoJoinSettings) {
		this.autoJoinSettings = autoJoinSettings;
	}

	@Override
	public boolean allowMinimumKeypadsPolled() {
		return allowMinimumKeypadsPolled;
	}

	@Override
	public void setAllowMinimumKeypadsPolled(boolean allowMinimumKeypadsPolled) {
		this.allowMinimumKeypadsPolled = allowMinimumKeypadsPolled;

	}

	/**
	 * This getter can change state. When minimumCapabilities is true, it writes true into
	 * sparkCapabilities. Because only the true case writes, the field stays true even if
	 * minimumCapabilities is later false. Example: minimum true and spark false returns true and
	 * leaves spark true.
	 */
	@Override
	public boolean isSparkCapabilities() {
		// minimum capabilities force spark capabilities on
		if (minimumCapabilities) {
			sparkCapabilities = minimumCapabilities;
		}
		return sparkCapabilities;
	}

	@Override
	public void setSparkCapabilities(boolean sparkCapabilities) {
		// The subscribed client is fetched again on every call, so whether a message is sent
		// depends on the subscription at the moment of the change.
		IServiceClient oclient = ReceiverServiceManager.getInstance()
				.getCurrentSubscribedClient();
		// With no subscribed client, a changed value is stored silently; an unchanged value leaves
		// everything as is.
		if ((oclient == null) && (this.sparkCapabilities != sparkCapabilities)) {
			this.sparkCapabilities = sparkCapabilities;
		}
		// The comparison uses the raw field, not isSparkCapabilities, so forcing by
		// minimumCapabilities is not considered when deciding whether anything changed.
		if ((oclient != null) && (this.sparkCapabilities != sparkCapabilities)) {
			// The new value is stored before the capabilities message is built, so the message is
			// assembled after the change is in place; passing the current value sends nothing.
			this.sparkCapabilities = sparkCapabilities;
			SrsCapabilities capabilitiesMessage = (SrsCapabilities) SrsCapabilitiesFactory
					.getCapabilities(InputDeviceListModel.getInstance());
			oclient.sendMessageToClient(capabilitiesMessage);
		}

	}

	@Override
	public boolean isPingCapabilities() {
		return pingCapabilities;
	}

	@Override
	public void setPingCapabilities(boolean pingCapabilities) {
		// Same pattern as setSparkCapabilities: store silently with no client, or store and then
		// send a capabilities message built from the device list model when a client is subscribed
		// and the value changes.
		IServiceClient oclient = ReceiverServiceManager.getInstance()
				.getCurrentSubscribedClient();
		if ((oclient == null) && (this.pingCapabilities != pingCapabilities)) {
			this.pingCapabilities = pingCapabilities;
		}
		if ((oclient != null) && (this.pingCapabilities != pingCapabilities)) {
			this.pingCapabilities = pingCapabilities;
			SrsCapabilities capabilitiesMessage = (SrsCapabilities) SrsCapabilitiesFactory
					.getCapabilities(InputDeviceListModel.getInstance());
			oclient.sendMessageToClient(capabilitiesMessage);
		}
	}

	@Override
	public int getMinimumKeypadsPolled() {
		return minimumKeypadsPolled;
	}

	@Override
	public void setMinimumKeypadsPolled(int minimumKeypadsPolled) {
		// Both bounds are inclusive: 200 and 1000 are accepted, while 199 throws.
		if (minimumKeypadsPolled >= MINIMUM_KEYPADS_POLLED
				&& minimumKeypadsPolled <= MAXIMUM_KEYPADS_POLLED) {
			this.minimumKeypadsPolled = minimumKeypadsPolled;
		} else {
			throw new IllegalArgumentException("Argument must be from "
					+ MINIMUM_KEYPADS_POLLED + " to "
					+ MAXIMUM_KEYPADS_POLLED);
		}
	}

	@Override
	public boolean getUseLoginTurningDevices() {
		return useLogin;
	}

	@Override
	public void setUseLoginTurningDevices(boolean useLogin) {
		// Follows the same change-then-notify pattern as the capability setters, so turning login
		// on or off also triggers a capabilities message to a subscribed client.
		IServiceClient oclient = ReceiverServiceManager.getInstance()
				.getCurrentSubscribedClient();
		if ((oclient == null) && (this.useLogin != useLogin)) {
			this.useLogin = useLogin;
		}
		if ((oclient != null) && (this.useLogin != useLogin)) {
			this.useLogin = useLogin;
			SrsCapabilities capabilitiesMessage = (SrsCapabilities) SrsCapabilitiesFactory
					.getCapabilities(InputDeviceListModel.getInstance());
			oclient.sendMessageToClient(capabilitiesMessage);
		}
	}

	@Override
	public boolean getUseCustomIdTurningDevices() {
		return useCustomId;
	}

	@Override
	public void setUseCustomIdTurningDevices(boolean useCustomId) {
		// Same change-then-notify pattern. If the value is equal, nothing is stored and no message
		// is sent, whether or not a client is subscribed.
		IServiceClient oclient = ReceiverServiceManager.getInstance()
				.getCurrentSubscribedClient();
		if ((oclient == null) && (this.useCustomId != useCustomId)) {
			this.useCustomId = useCustomId;
		}
		if ((oclient != null) && (this.useCustomId != useCustomId)) {
			this.useCustomId = useCustomId;
			SrsCapabilities capabilitiesMessage = (SrsCapabilities) SrsCapabilitiesFactory
					.getCapabilities(InputDeviceListModel.getInstance());
			oclient.sendMessageToClient(capabilitiesMessage);
		}
	}

	@Override
	public boolean isResponseCardRFCapabilities() {
		return responseCardRfCapabilities;
	}

	@Override
	public void setResponseCardRFCapabilities(boolean responseCardRfCapabilities) {
		// Last of the four notifying setters. As with the others, the field is assigned before the
		// factory call, and exactly one message is sent per real change while a client is
		// subscribed.
		IServiceClient oclient = ReceiverServiceManager.getInstance()
				.getCurrentSubscribedClient();
		if ((oclient == null)
				&& (this.responseCardRfCapabilities != responseCardRfCapabilities)) {
			this.responseCardRfCapabilities = responseCardRfCapabilities;
		}
		if ((oclient != null)
				&& (this.responseCardRfCapabilities != responseCardRfCapabilities)) {
			this.responseCardRfCapabilities = responseCardRfCapabilities;
			SrsCapabilities capabilitiesMessage = (SrsCapabilities) SrsCapabilitiesFactory
					.getCapabilities(InputDeviceListModel.getInstance());
			oclient.sendMessageToClient(capabilitiesMessage);
		}
	}

}
