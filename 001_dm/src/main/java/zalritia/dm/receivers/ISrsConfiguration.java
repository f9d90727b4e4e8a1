/*
 * Declares paired getters and setters for response-system and responder settings. These cover the
 * radio channel and power, the group, how answers are shown and sent, join and polling timing and
 * batching, device capabilities and login or custom-ID options. Only signatures are declared; no
 * defaults, ranges or storage are defined here.
 */
package zalritia.dm.receivers;

/**
 * Interface for reading and writing the SRS settings that relate to the Response System and Responders.
 */

public interface ISrsConfiguration {

    /**
     * Channel and power level are plain ints, with no range set by the interface.
     */
    public void setBaseChannel(int value);
    public int getBaseChannel();

    public void setPowerLevel(int value);
    public int getPowerLevel();

    public void setPowerOn(boolean value);
    public boolean isPowerOn();

    /**
     * Group is a short, unlike the int used by most numeric settings here.
     */
    public void setGroup(short value);
    public short getGroup();

    public void setMaskResponse(boolean value);
    public boolean isMaskResponse();

    public void setAutoSendResponse(boolean value);
    public boolean isAutoSendResponse();

    public void setShowCorrectAnswer(boolean value);
    public boolean isShowCorrectAnswer();

    public void setAdvQuestion(boolean value);
    public boolean isAdvQuestion();

    /**
     * Despite its wording, join-during-questions is read and written as an int, not a boolean.
     */
    public void setJoinDuringQuestions(int value);
    public int getJoinDuringQuestions();

    public void setJoiningPerformance(int value);
    public int getJoiningPerformance();

    public void setUnjoinedCyclesBetweenRosterCycles(int value);
    public int getUnjoinedCyclesBetweenRosterCycles();

    public void setBatchSizeDuringQuestions(int value);
    public int getBatchSizeDuringQuestions();

    public void setMsecsBetweenJoinBatches(int value);
    public int getMsecsBetweenJoinBatches();

    /**
     * Several settings come in NoQuestion and Question variants, each a separate value with its
     * own accessor pair.
     */
    public void setJoinRequestIntervalNoQuestion(int value);
    public int getJoinRequestIntervalNoQuestion();

    public void setJoinRequestIntervalQuestion(int value);
    public int getJoinRequestIntervalQuestion();

    public void setGroupsToPollNoQuestion(int value);
    public int getGroupsToPollNoQuestion();

    public void setGroupsToPollQuestion(int value);
    public int getGroupsToPollQuestion();

    /**
     * The duplicate-answer filter is an int value rather than an on/off flag.
     */
    public void setDuplicateAnswerFilter(int value);
    public int getDuplicateAnswerFilter();

    public void setJoinTimeout(int value);
    public int getJoinTimeout();

    public void setNumberOfTimeSlotsForAsynchronousJoinRequests(int value);
    public int getNumberOfTimeSlotsForAsynchronousJoinRequests();

    public void setPollingCyclesBetweenSendingFullRosterJoinNoQuestion(int value);
    public int getPollingCyclesBetweenSendingFullRosterJoinNoQuestion();

    public void setPollingCyclesBetweenSendingFullRosterJoinQuestion(int value);
    public int getPollingCyclesBetweenSendingFullRosterJoinQuestion();

    public void setJoinMessagingPerformance(int value);
    public int getJoinMessagingPerformance();

    /**
     * In this pair and those below it, the getter is declared before the setter.
     */
    public boolean isAutoJoinSettings();
    public void setAutoJoinSettings(boolean value);

    /**
     * The getter has no is or get prefix, so JavaBeans introspection does not pair it with
     * setAllowMinimumKeypadsPolled as one property.
     */
    public boolean allowMinimumKeypadsPolled();
    public void setAllowMinimumKeypadsPolled(boolean value);

    public boolean isSparkCapabilities();
    public void setSparkCapabilities(boolean value);

    public boolean isPingCapabilities();
    public void setPingCapabilities(boolean value);
    
    public int getMinimumKeypadsPolled();
    public void setMinimumKeypadsPolled(int value);

    /**
     * These boolean getters use a get prefix, which JavaBeans accepts for boolean properties.
     */
    public boolean getUseLoginTurningDevices();
    public void setUseLoginTurningDevices(boolean value);
    
    public boolean getUseCustomIdTurningDevices();
    public void setUseCustomIdTurningDevices(boolean value);

    /**
     * Last of several boolean capability flags, each with its own getter and setter.
     */
    public boolean isResponseCardRFCapabilities();
    public void setResponseCardRFCapabilities(boolean value);
}
