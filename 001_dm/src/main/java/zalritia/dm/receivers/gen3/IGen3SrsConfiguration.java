/*
 * Gives read access to every setting but setters for only ten: power, vote acceptance, pinging all
 * keypads, showing the correct answer, clearing SMA answers, polled keypads, addressing, messaging
 * priority, keypad mask and WiFi avoidance. Code holding only this type can adjust that session
 * state but not channel, power level, choice count or most SMA and download flags.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.AnswerFormat;

/** The settings one Gen3 configuration directive carries. */
public interface IGen3SrsConfiguration {
	int getBaseChannel();
	int getPowerLevel();
	boolean isPowerOn();
	void setPowerOn(boolean powerOn);
	boolean isAcceptingVotes();
	void setAcceptingVotes(boolean acceptingVotes);
	boolean isPingAllKeypads();
	void setPingAllKeypads(boolean pingAllKeypads);
	boolean isShowCorrectAnswer();
	void setShowCorrectAnswer(boolean showCorrectAnswer);
	boolean isAutoSendResponse();
	boolean isMaskResponse();
	boolean isSma();
	boolean isClearSmaAnswers();
	void setClearSmaAnswers(boolean clearSmaAnswers);
	boolean isClearSmaAnswersOnPowerDown();
	boolean isMultipleTestsInSMA();
	boolean isDataToDownload();
	boolean isFirmwareUpdate();
	boolean isPromptForUpgrade();
	boolean isStringTableUpdate();
	boolean isDataDumpHomework();
	boolean isSparkEnabled();
	boolean isPingEnabled();
	boolean isCyrillicEnabled();
	boolean isAllowLongSMS();
	short getNumberOfQuestions();
	short getNumberOfPolledKeypads();
	void setNumberOfPolledKeypads(short numberOfPolledKeypads);
	short getAddressGreaterThan1000();
	/**
	 * Takes a short; the five-argument constructor of Gen3SrsConfiguration narrows an int into the
	 * same field.
	 */
	void setAddressGreaterThan1000(short addressing);
	short getNumberOfAvailableSmaTests();
	AnswerFormat getCurrentAnswerFormat();
	int getNumberOfChoices();
	int getDataEntryType();
	short getMessagingPriority();
	void setMessagingPriority(short messagingPriority);
	int getJoinMessagingPerformance();
	Gen3KeypadMask getKeypadMask();
	void setKeypadMask(Gen3KeypadMask keypadMask);
	Gen3WiFiAvoidance getGen3WiFiAvoidance();
	void setGen3WiFiAvoidance(Gen3WiFiAvoidance wiFiAvoidance);
}
