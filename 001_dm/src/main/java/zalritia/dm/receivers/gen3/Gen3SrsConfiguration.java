/*
 * Captures a receiver's stored settings into one mutable object per configuration directive,
 * adding session state the stored settings lack. The constructor copies channel, power level,
 * power state, answer display options and join messaging performance from the ISrsConfiguration,
 * and derives choice count and answer format from the current question; channel, power level and
 * choice count cannot change afterwards. Every other field starts from that copy or from Java
 * defaults (false or 0) and is changed through setters. Each instance owns a fresh keypad mask and
 * WiFi avoidance unless the setters replace them.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.receivers.ISrsConfiguration;

/**
 * One Gen3 configuration directive: the receiver's stored settings (channel, power, answer
 * options) plus the session state of the moment. Changing it never changes the stored settings.
 */
public class Gen3SrsConfiguration implements IGen3SrsConfiguration {
	/**
	 * Fixed at construction from the stored settings; no setter exists for this field, the power
	 * level or the choice count.
	 */
	private final int baseChannel;
	private final int powerLevel;
	private final int numberOfChoices;
	/**
	 * Starts as the stored power state but can be switched per directive without touching the
	 * ISrsConfiguration it came from.
	 */
	private boolean powerOn;
	/**
	 * Defaults to false, so a new configuration does not accept votes until
	 * setAcceptingVotes(true) is called.
	 */
	private boolean acceptingVotes;
	private boolean pingAllKeypads;
	private boolean showCorrectAnswer;
	private boolean autoSendResponse;
	private boolean maskResponse;
	private boolean sma;
	private boolean clearSmaAnswers;
	private boolean clearSmaAnswersOnPowerDown;
	private boolean multipleTestsInSMA;
	private boolean dataToDownload;
	private boolean firmwareUpdate;
	private boolean promptForUpgrade;
	private boolean stringTableUpdate;
	private boolean dataDumpHomework;
	private boolean sparkEnabled;
	private boolean pingEnabled;
	private boolean cyrillicEnabled;
	private boolean allowLongSMS;
	private short numberOfQuestions;
	private short numberOfPolledKeypads;
	private short addressGreaterThan1000;
	private short numberOfAvailableSmaTests;
	private AnswerFormat currentAnswerFormat;
	private int dataEntryType;
	private short messagingPriority;
	private int joinMessagingPerformance;
	private Gen3KeypadMask keypadMask;
	private Gen3WiFiAvoidance gen3WiFiAvoidance;

	public Gen3SrsConfiguration(ISrsConfiguration base, short numberOfQuestions, short numberOfPolledKeypads, IQuestion question) {
		baseChannel = base.getBaseChannel();
		powerLevel = base.getPowerLevel();
		powerOn = base.isPowerOn();
		showCorrectAnswer = base.isShowCorrectAnswer();
		autoSendResponse = base.isAutoSendResponse();
		maskResponse = base.isMaskResponse();
		joinMessagingPerformance = base.getJoinMessagingPerformance();
		this.numberOfQuestions = numberOfQuestions;
		this.numberOfPolledKeypads = numberOfPolledKeypads;
		// No question or no choice list gives 0 choices; Gen3KeypadMask.lockKeys instead treats a
		// missing list as all ten answer keys.
		numberOfChoices = question == null || question.getChoices() == null ? 0 : question.getChoices().size();
		// Without a question the answer format falls back to LET_USER_CHOOSE_KEY_TYPE; with one,
		// it is the question's own format.
		currentAnswerFormat = question == null ? AnswerFormat.LET_USER_CHOOSE_KEY_TYPE : question.getAnswerFormat();
		// Each instance gets its own mask with every key unlocked and its own avoidance table of
		// four zero bytes.
		keypadMask = new Gen3KeypadMask();
		gen3WiFiAvoidance = new Gen3WiFiAvoidance();
	}

	/**
	 * Same as the four-argument constructor, then sets the addressing value that the other leaves
	 * at 0.
	 */
	public Gen3SrsConfiguration(ISrsConfiguration base, short numberOfQuestions, short numberOfPolledKeypads, IQuestion question, int addressGreaterThan1000) {
		this(base, numberOfQuestions, numberOfPolledKeypads, question);
		// The int is narrowed to short, so values above 32767 wrap: 40000 becomes 40000 - 65536 =
		// -25536.
		this.addressGreaterThan1000 = (short) addressGreaterThan1000;
	}

	public int getBaseChannel() {
		return baseChannel;
	}

	public int getPowerLevel() {
		return powerLevel;
	}

	public int getNumberOfChoices() {
		return numberOfChoices;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	/**
	 * Changes only this object; the ISrsConfiguration it was copied from keeps its own power
	 * state.
	 */
	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}

	public boolean isAcceptingVotes() {
		return acceptingVotes;
	}

	public void setAcceptingVotes(boolean acceptingVotes) {
		this.acceptingVotes = acceptingVotes;
	}

	public boolean isPingAllKeypads() {
		return pingAllKeypads;
	}

	public void setPingAllKeypads(boolean pingAllKeypads) {
		this.pingAllKeypads = pingAllKeypads;
	}

	public boolean isShowCorrectAnswer() {
		return showCorrectAnswer;
	}

	public void setShowCorrectAnswer(boolean showCorrectAnswer) {
		this.showCorrectAnswer = showCorrectAnswer;
	}

	public boolean isAutoSendResponse() {
		return autoSendResponse;
	}

	public void setAutoSendResponse(boolean autoSendResponse) {
		this.autoSendResponse = autoSendResponse;
	}

	public boolean isMaskResponse() {
		return maskResponse;
	}

	public void setMaskResponse(boolean maskResponse) {
		this.maskResponse = maskResponse;
	}

	public boolean isSma() {
		return sma;
	}

	public void setSma(boolean sma) {
		this.sma = sma;
	}

	public boolean isClearSmaAnswers() {
		return clearSmaAnswers;
	}

	public void setClearSmaAnswers(boolean clearSmaAnswers) {
		this.clearSmaAnswers = clearSmaAnswers;
	}

	public boolean isClearSmaAnswersOnPowerDown() {
		return clearSmaAnswersOnPowerDown;
	}

	public void setClearSmaAnswersOnPowerDown(boolean clearSmaAnswersOnPowerDown) {
		this.clearSmaAnswersOnPowerDown = clearSmaAnswersOnPowerDown;
	}

	public boolean isMultipleTestsInSMA() {
		return multipleTestsInSMA;
	}

	public void setMultipleTestsInSMA(boolean multipleTestsInSMA) {
		this.multipleTestsInSMA = multipleTestsInSMA;
	}

	public boolean isDataToDownload() {
		return dataToDownload;
	}

	public void setDataToDownload(boolean dataToDownload) {
		this.dataToDownload = dataToDownload;
	}

	public boolean isFirmwareUpdate() {
		return firmwareUpdate;
	}

	public void setFirmwareUpdate(boolean firmwareUpdate) {
		this.firmwareUpdate = firmwareUpdate;
	}

	public boolean isPromptForUpgrade() {
		return promptForUpgrade;
	}

	public void setPromptForUpgrade(boolean promptForUpgrade) {
		this.promptForUpgrade = promptForUpgrade;
	}

	public boolean isStringTableUpdate() {
		return stringTableUpdate;
	}

	public void setIsStringTableUpdate(boolean stringTableUpdate) {
		this.stringTableUpdate = stringTableUpdate;
	}

	public boolean isDataDumpHomework() {
		return dataDumpHomework;
	}

	public void setDataDumpHomework(boolean dataDumpHomework) {
		this.dataDumpHomework = dataDumpHomework;
	}

	public boolean isSparkEnabled() {
		return sparkEnabled;
	}

	public void setIsSparkEnabled(boolean sparkEnabled) {
		this.sparkEnabled = sparkEnabled;
	}

	public boolean isPingEnabled() {
		return pingEnabled;
	}

	public void setIsPingEnabled(boolean pingEnabled) {
		this.pingEnabled = pingEnabled;
	}

	public boolean isCyrillicEnabled() {
		return cyrillicEnabled;
	}

	public void setIsCyrillicEnabled(boolean cyrillicEnabled) {
		this.cyrillicEnabled = cyrillicEnabled;
	}

	public boolean isAllowLongSMS() {
		return allowLongSMS;
	}

	public void setAllowLongSMS(boolean allowLongSMS) {
		this.allowLongSMS = allowLongSMS;
	}

	public short getNumberOfQuestions() {
		return numberOfQuestions;
	}

	/**
	 * Overrides the count given to the constructor.
	 */
	public void setNumberOfQuestions(short numberOfQuestions) {
		this.numberOfQuestions = numberOfQuestions;
	}

	public short getNumberOfPolledKeypads() {
		return numberOfPolledKeypads;
	}

	/**
	 * The value reaches frame bytes 7 and 8 of the configuration directive, low byte first, as
	 * Gen3DirectivesTest checks with 300.
	 */
	public void setNumberOfPolledKeypads(short numberOfPolledKeypads) {
		this.numberOfPolledKeypads = numberOfPolledKeypads;
	}

	public short getAddressGreaterThan1000() {
		return addressGreaterThan1000;
	}

	public void setAddressGreaterThan1000(short addressGreaterThan1000) {
		this.addressGreaterThan1000 = addressGreaterThan1000;
	}

	public short getNumberOfAvailableSmaTests() {
		return numberOfAvailableSmaTests;
	}

	public void setNumberOfAvailableSmaTests(short numberOfAvailableSmaTests) {
		this.numberOfAvailableSmaTests = numberOfAvailableSmaTests;
	}

	public AnswerFormat getCurrentAnswerFormat() {
		return currentAnswerFormat;
	}

	/**
	 * Overrides the format derived from the question in the constructor.
	 */
	public void setCurrentAnswerFormat(AnswerFormat currentAnswerFormat) {
		this.currentAnswerFormat = currentAnswerFormat;
	}

	public int getDataEntryType() {
		return dataEntryType;
	}

	public void setDataEntryType(int dataEntryType) {
		this.dataEntryType = dataEntryType;
	}

	public short getMessagingPriority() {
		return messagingPriority;
	}

	public void setMessagingPriority(short messagingPriority) {
		this.messagingPriority = messagingPriority;
	}

	public int getJoinMessagingPerformance() {
		return joinMessagingPerformance;
	}

	/**
	 * Replaces the value copied from the stored settings for this directive only.
	 */
	public void setJoinMessagingPerformance(int joinMessagingPerformance) {
		this.joinMessagingPerformance = joinMessagingPerformance;
	}

	/**
	 * Returns the field itself, so lockKey or lockKeys on the result change what this
	 * configuration carries without calling setKeypadMask.
	 */
	public Gen3KeypadMask getKeypadMask() {
		return keypadMask;
	}

	/**
	 * Replacing the mask drops any locks made on the previous one.
	 */
	public void setKeypadMask(Gen3KeypadMask keypadMask) {
		this.keypadMask = keypadMask;
	}

	/**
	 * Returns the held object, not a copy; its own getBytes gives a copy of the channels.
	 */
	public Gen3WiFiAvoidance getGen3WiFiAvoidance() {
		return gen3WiFiAvoidance;
	}

	/**
	 * Passing one Gen3WiFiAvoidance to successive configurations carries forward the channels that
	 * processAckWiFiAvoidance recorded from acknowledgements; the default is a new table of zeros.
	 */
	public void setGen3WiFiAvoidance(Gen3WiFiAvoidance gen3WiFiAvoidance) {
		this.gen3WiFiAvoidance = gen3WiFiAvoidance;
	}
}
