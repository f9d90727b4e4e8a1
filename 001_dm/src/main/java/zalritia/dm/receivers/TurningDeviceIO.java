/*
 * Bridges a response-card SDK receiver to the ISrsDeviceIO interface. Class and voting commands
 * become SDK sessions: a single question runs as a Presentation, and a list of tests runs as a
 * SelfPaced session. SDK callbacks come back to this object as its listener and are turned into
 * Join, BroadcastInfoMessage and Response objects for the keypad data listener. The votingStarted,
 * presentationStarted and selfPacedStarted flags decide what endVoting, pauseVoting and
 * resumeVoting touch. selfPacedTests and selfPacedDevices hold the per-session test versions,
 * while participantIds and customIds remember device identities across responses. The expected
 * order is: construct with a receiver, set the listener, startClass, either startVoting,
 * endVoting, then endClass.
 */
package zalritia.dm.receivers;

import com.turningtech.responsecardsdk.Device;
import com.turningtech.responsecardsdk.Participant;
import com.turningtech.responsecardsdk.PresenterCardCommand;
import com.turningtech.responsecardsdk.Response;
import com.turningtech.responsecardsdk.internal.Question;
import com.turningtech.responsecardsdk.presentation.Presentation;
import com.turningtech.responsecardsdk.presentation.PresentationListener;
import com.turningtech.responsecardsdk.presentation.PresentationSetting;
import com.turningtech.responsecardsdk.presentation.PresentationSettingBuilder;
import com.turningtech.responsecardsdk.question.Essay;
import com.turningtech.responsecardsdk.question.MultipleChoice;
import com.turningtech.responsecardsdk.question.MultipleChoiceType;
import com.turningtech.responsecardsdk.question.MultipleResponseMultipleChoice;
import com.turningtech.responsecardsdk.question.Numeric;
import com.turningtech.responsecardsdk.question.ShortAnswer;
import com.turningtech.responsecardsdk.question.SingleResponseMultipleChoice;
import com.turningtech.responsecardsdk.question.TrueFalse;
import com.turningtech.responsecardsdk.selfpaced.DisplayMessage;
import com.turningtech.responsecardsdk.selfpaced.FinalMessageMode;
import com.turningtech.responsecardsdk.selfpaced.KeypadInputMode;
import com.turningtech.responsecardsdk.selfpaced.QuestionList;
import com.turningtech.responsecardsdk.selfpaced.SelfPaced;
import com.turningtech.responsecardsdk.selfpaced.SelfPacedListener;
import com.turningtech.responsecardsdk.selfpaced.SelfPacedMode;
import com.turningtech.responsecardsdk.selfpaced.SelfPacedSetting;
import com.turningtech.responsecardsdk.selfpaced.SelfPacedSettingBuilder;
import com.turningtech.responsecardsdk.selfpaced.UserIdPromptMode;

import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.ClickerMode;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.KeypadType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.deviceapi.xml.SrsListenerMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 *
 * Handles the Turning communication with devices through the base station
 */
public class TurningDeviceIO implements ISrsDeviceIO, PresentationListener, SelfPacedListener {
    private static final Logger logger = Logger.getLogger(TurningDeviceIO.class.getName());

    /**
     * Optional element in the Simple XML mapping. The public constructor replaces it with a fresh
     * SrsConfiguration. Its base channel and its login and custom-id flags are read by nearly
     * every session method below.
     */
    @Element(required=false)
    protected ISrsConfiguration configuration;

    /**
     * Captured once from the receiver in the constructor; setReceiver does not refresh it.
     */
    @Element(required=false)
    private String firmwareVersion;

    private String model;               // just store for now
    
    @Element(required=false)
    private String serialNumber;

    private boolean lock = false;
    
    /**
     * Only one SDK receiver is used. Each session object is built with a one-element receiver list
     * holding it.
     */
    private com.turningtech.responsecardsdk.receiver.Receiver receiver;
    /**
     * Drives the single-question startVoting. It is created lazily with this object as its
     * PresentationListener, and endClass discards it.
     */
    private Presentation presentation;
    /**
     * Drives the test-list startVoting. startVoting(IQuestion) and endClass both reset it to null,
     * so the next test-list start builds it again.
     */
    private SelfPaced selfPaced;

    /**
     * Stored by startClass and only handed back through the getter.
     */
    private ISessionConfiguration sessionConfiguration;
    /**
     * Stays K12 until startClass copies the roster's type. onJoin uses it to pick the ClickerMode.
     */
    RosterType rosterType = RosterType.K12;

    /**
     * The only outlet for joins, broadcast info and responses. While it is null, onJoin,
     * fireBroadcastInfo and sendResponseToClient send nothing.
     */
    private IIncomingDataListener<Object> keypadDataListener;

    private boolean classStarted = false;
    /**
     * Cleared by pauseVoting while the two flags below stay set. That lets resumeVoting know which
     * session to restart, and sendResponseToClient drops responses while this is false.
     */
    private boolean votingStarted = false;
    private boolean presentationStarted = false;
    private boolean selfPacedStarted = false;
    
    /**
     * Keys are "1" to "n" in the order of the tests passed to startVoting. The map is null until
     * the first test-list start and is set back to null when endVoting stops a self-paced session.
     */
    private HashMap<String,QuestionList> selfPacedTests;
    /**
     * Maps a device id to the version string it entered, filled by isValidVersion once a version
     * is accepted.
     */
    private HashMap<String,String> selfPacedDevices;
    /**
     * Maps a device id to the last participant id it responded with, so later responses without a
     * participant can be given one.
     */
    private HashMap<String,String> participantIds;
    /**
     * Maps a device id to a positive numeric custom id. The first valid value is kept and never
     * overwritten, and onJoin prefers it as the pad id.
     */
    private HashMap<String,Integer> customIds;

    /**
     * Leaves receiver, configuration and both id maps null; only the public constructor
     * initializes them.
     */
    private TurningDeviceIO() {}
    
    /**
     * A null receiver is accepted. Firmware, model and serial then stay null, and the
     * configuration keeps its default base channel.
     */
    public TurningDeviceIO(com.turningtech.responsecardsdk.receiver.Receiver receiver) {
        this.receiver = receiver;
        if (receiver != null) {
            this.firmwareVersion = receiver.getFirmwareVersion();
            this.model = receiver.getModel();
            this.serialNumber = receiver.getId();
        }
        
        // Must run before anything reads configuration; the participantIds and customIds maps are
        // created next for responseReceivedEvent and onJoin.
        setConfiguration();
        
        participantIds = new HashMap<>();
        customIds = new HashMap<>();

    }

    /**
     * Builds a new SrsConfiguration and copies the receiver's channel only when it is positive. A
     * channel of 0 or below leaves the configuration's default in place.
     */
    private void setConfiguration() {
        configuration = new SrsConfiguration();
        if (receiver != null) {
            if (receiver.getChannel() > 0) {
                configuration.setBaseChannel(receiver.getChannel());
            }
        }
    }
    
    public ISessionConfiguration getSessionConfiguration() {
        return sessionConfiguration;
    }
    
    public com.turningtech.responsecardsdk.receiver.Receiver getReceiver() {
        return receiver;
    }
    
    public void setReceiver(com.turningtech.responsecardsdk.receiver.Receiver receiver) {
        this.receiver = receiver;
    }
    
    public boolean isClassStarted() {
        return classStarted;
    }
    
    public ISrsConfiguration getConfiguration() {
        return configuration;
    }
    
    /**
     * Pushes the configured base channel to the receiver only when the two differ, so an already
     * matching receiver gets no setChannel call. Without a receiver it does nothing.
     */
    public void configureReceiver() throws IOException {
        if (receiver != null) {
            if (receiver.getChannel() != configuration.getBaseChannel()) {
                receiver.setChannel(configuration.getBaseChannel());
            }
        }
    }
    
    public void setKeypadDataListener(IIncomingDataListener<Object> keypadDataListener) {
        this.keypadDataListener = keypadDataListener;
    }

    /**
     * Forwards accepted joins only, and only when a listener is set. The pad id comes from a
     * stored custom id, or else from the clicker id parsed as a number, and must fall within 1 to
     * 999. Otherwise the responder's own positive id is used, and with neither the pad id stays
     * unset. For example, clicker id "42" with no custom id gives pad 42. Clicker id "ABC123"
     * fails to parse, so padId stays 0 and responder.getId() is used if it is positive. receiver
     * must be non-null because its channel is copied into the join.
     */
    public void onJoin(Responder responder, boolean accepted, JoinType type) {
        if (accepted && keypadDataListener != null) {
            Join join = new Join();
            int padId = 0;
            if (customIds.containsKey(responder.getClickerId())) {
                padId = customIds.get(responder.getClickerId()).intValue();
            } else {
                try {
                    padId = Integer.parseInt(responder.getClickerId());
                } catch (NumberFormatException nfe) {
                    // ignore
                }
            }
            if (padId > 0 && padId < 1000) {
                join.setPadID(padId);
            } else if (responder.getId() > 0) {
                join.setPadID(responder.getId());
            }
            join.setClickerId(responder.getClickerId());
            join.setStudentId(responder.getStudentId());
            join.setChannel(receiver.getChannel());
            join.setType(type);
            join.setKeypadType(KeypadType.RESPONSE_CARD);
            // Only an HE roster gives HE mode; every other roster type is sent as K12.
            if (rosterType == RosterType.HE) {
                join.setClickerMode(ClickerMode.HE);
            } else {
                join.setClickerMode(ClickerMode.K12);
            }
            logger.config("sending join to client, join=" + join);
            keypadDataListener.onIncomingData(join);
        }
    }
    
    /**
     * Always false; incoming data reaches the listener through the SDK callback methods further
     * down instead.
     */
    @Override
    public boolean hasInput() throws IOException {
        return false;
    }

    @Override
    public void sendMessage(byte[] message) {}

    public void setDeviceType(DeviceType type) {}
    
    @Override
    public DeviceType getDeviceType() {
        // Fixed type; getProductName is derived from its display name.
        return DeviceType.TURNING_RF;
    }

    @Override
    public int getBatteryLevel() {
        // Constant 0. The per-response battery level is only logged in sendResponseToClient.
        return 0;
    }

    @Override
    public String getProductName() {
        return getDeviceType().getDisplayName();
    }

    @Override
    public String getManufacturer() {
        return "Turning Technologies";
    }
    
    @Override
    public String getFirmWareVersion() {
        return firmwareVersion;
    }

    @Override
    public void initializeDevice() throws IOException {}

    @Override
    public void setLock(boolean lock) {
        this.lock = lock;
    }
    
    @Override
    public boolean isLocked() {
        return lock;
    }

    @Override
    public void writeDisplayNameToDevice(String displayName) {}

    @Override
    public void setDeviceMessageParser(IDeviceMessageParser deviceMessageParser) {}
    
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Requires a receiver. Without one it logs and returns false, leaving classStarted and
     * rosterType unchanged. With one, roster must be non-null. The channel is brought in line with
     * the configured base channel before the broadcast, so the broadcast carries the channel
     * actually in use.
     */
    @Override
    public boolean startClass(IRoster roster, ISessionConfiguration sessionConfiguration) {
        if (receiver != null) {
            this.sessionConfiguration = sessionConfiguration;
            rosterType = roster.getType();
            classStarted = true;
            if (receiver.getChannel() != configuration.getBaseChannel()) {
                receiver.setChannel(configuration.getBaseChannel());
            }
            fireBroadcastInfo();
            return true;
        } else {
            logger.warning("No receiver to start class");
        }
        return  false;
    }

    /**
     * When no presentation exists, a temporary one is built only to ask the SDK and is then set
     * back to null. The next startVoting(IQuestion) therefore still builds its own. When a
     * presentation already exists, the live one is queried and left in place.
     */
    public boolean isLoginSupported() {
        boolean local = false;
        if (presentation == null) {
            local = true;
            presentation = new Presentation();
            List<com.turningtech.responsecardsdk.receiver.Receiver> receivers = new ArrayList<>();
            receivers.add(receiver);
            presentation.setPresentationSetting(buildPresentationSetting(receivers));
        }
        boolean supported = presentation.isRequireParticipantLoginsSupported();
        if (local) {
            presentation = null;
        }
        return supported;
    }

    /**
     * Same temporary-presentation pattern as isLoginSupported, but it asks about custom-id
     * support.
     */
    public boolean isCustomIdSupported() {
        boolean local = false;
        if (presentation == null) {
            local = true;
            presentation = new Presentation();
            List<com.turningtech.responsecardsdk.receiver.Receiver> receivers = new ArrayList<>();
            receivers.add(receiver);
            presentation.setPresentationSetting(buildPresentationSetting(receivers));
        }
        boolean supported = presentation.isRequestCustomIdSupported();
        if (local) {
            presentation = null;
        }
        return supported;
    }
    
    /**
     * Sends the device display name and the receiver channel as a string, with an empty third
     * field. getReceiver must be non-null; startClass calls this only after checking that.
     */
    private void fireBroadcastInfo() {
        SrsListenerMessages.BroadcastInfoMessage broadcastInfoMessage = new SrsListenerMessages.BroadcastInfoMessage(
            getDeviceType().getDisplayName(),
            getReceiver().getChannel() + "",
            "");
        if (keypadDataListener != null) {
            keypadDataListener.onIncomingData(broadcastInfoMessage);
        }
    }

    /**
     * Ends any running vote first, so the SDK sessions are stopped before their references are
     * dropped. Login and custom-id requests are switched off on the presentation before it is
     * discarded. participantIds and customIds are not cleared, so device identities carry into the
     * next class. Always returns true.
     */
    @Override
    public boolean endClass() {
        if (votingStarted) {
            // Close and disable everything as necessary
            endVoting();
        }
        classStarted = false;
        selfPaced = null;
        if (presentation != null) {
          presentation.disableRequireParticipantLogins();
          presentation.disableRequestCustomId();
        }
        presentation = null;

        return true;
    }

    @Override
    public boolean startHomework(int homeworkId) {
        return false;
    }

    @Override
    public boolean endHomework() {
        return false;
    }
    
    /**
     * When login mode is configured, an existing presentation has logins disabled and is stopped,
     * but the reference is kept. A running vote of either kind is then ended before the self-paced
     * session starts.
     */
    @Override
    public boolean startVoting(List<ITest> tests) {
        if (presentation != null && configuration.getUseLoginTurningDevices()) {
            presentation.disableRequireParticipantLogins();
            presentation.stop();
        }
        if (votingStarted) {
            // Close and disable everything as necessary
            endVoting();
        }
        // The self-paced object is built only when absent, with this object as listener.
        // tests.size() decides in buildSelfPacedSetting whether devices are asked for a version.
        if (selfPaced == null) {
            selfPaced = new SelfPaced();
            List<com.turningtech.responsecardsdk.receiver.Receiver> receivers = new ArrayList<>();
            receivers.add(receiver);
            selfPaced.setSelfPacedSetting(buildSelfPacedSetting(receivers, tests.size()));
        }
        // Turn each question into a turning sdk question object and set
        // in selfpaced object
        convertToTurningQuestions(tests);
        selfPaced.startLogins();
        selfPaced.startQuestions();
        selfPacedStarted = true;
        votingStarted = true;
        // Always true once this point is reached.
        return selfPacedStarted;
    }

    /**
     * Rebuilds both maps. Device version choices from an earlier session are therefore forgotten.
     * For two tests the result is keys "1" and "2", with descriptions "Test 1" and "Test 2". Each
     * test's questions keep their order, and any question whose conversion gives null is left out.
     */
    private void convertToTurningQuestions(List<ITest> tests) {
        selfPacedTests = new HashMap<>(tests.size());
        selfPacedDevices = new HashMap<>();
        int ix = 1;
        for (ITest test : tests) {
            List<Question> turningQuestions = new ArrayList<>();
            for (IQuestion question : test.getQuestions()) {
                Question turningQuestion = convertToTurningQuestion(question);
                if (turningQuestion != null) {
                    turningQuestions.add(turningQuestion);
                }
            }
            selfPacedTests.put(ix + "", createQuestionList(ix, turningQuestions));
            ix++;
        }
    }

    /**
     * The anonymous QuestionList captures the index for its description and returns the same list
     * object it was given, not a copy.
     */
    private QuestionList createQuestionList(final int index, final List<Question> turningQuestions) {
        return new QuestionList() {

            public String getDescription() {
                return "Test " + index;
            }

            public List<Question> getQuestions() {
                return turningQuestions;
            }
            
        };
    }
    
    /**
     * A running self-paced session is ended and dropped, so only the presentation handles this
     * question. Login takes precedence over custom id, and each is enabled only when the SDK
     * reports support, with the other disabled. When both flags are off, neither setting is
     * touched on an existing presentation.
     */
    @Override
    public boolean startVoting(IQuestion question) {
        // Close and disable self paced if not already done
        if (selfPaced != null && selfPacedStarted) {
            endVoting();
        }
        selfPaced = null;
        // If presentation not already set up, isntantiate
        if (presentation == null) {
            presentation = new Presentation();
            List<com.turningtech.responsecardsdk.receiver.Receiver> receivers = new ArrayList<>();
            receivers.add(receiver);
            presentation.setPresentationSetting(buildPresentationSetting(receivers));
        } else if (votingStarted) {
            // Close and disable presentation as necessary
            endVoting();
        }
        // enable login/customid if enabled in configuration
        if (configuration.getUseLoginTurningDevices()) {
            presentation.disableRequestCustomId();
            if (presentation.isRequireParticipantLoginsSupported()) {
                presentation.enableRequireParticipantLogins();
            }
        } else if (configuration.getUseCustomIdTurningDevices()) {
            presentation.disableRequireParticipantLogins();
            if (presentation.isRequestCustomIdSupported()) {
                presentation.enableRequestCustomId();
            }
        }
        // Turn question into a turning sdk question object and set
        // in presentation object
        Question turningQuestion = convertToTurningQuestion(question);
        // Starts the presentation only for a converted question; otherwise it returns false with
        // voting left stopped.
        if (turningQuestion != null) {
            presentation.setQuestion(turningQuestion);
            presentation.start();
            presentationStarted = true;
            votingStarted = true;
            return presentationStarted;
        } else {
            return false;
        }
    }

    /**
     * Defaults to 10 and uses the choice list size only when there is no custom keypad mask and
     * the list exists. For example, 4 choices with mask 0 gives 4, while any non-zero mask gives
     * 10.
     */
    private int getQuestionChoices(IQuestion question) {
        int choices = 10;
        List<?> questionChoices = question.getChoices();
        if (question.getCustomKeypadMask() == 0 && questionChoices != null) {
            choices = questionChoices.size();
        }
        logger.config("choices=" + choices);
        return choices;
    }

    /**
     * Maps the client question type to an SDK question. For multiple choice and survey questions,
     * the answer string (with ":;" removed) decides between multiple-response and single-response
     * forms. getCsvAnswers must not return null for Question instances. Example: answers "AC" with
     * ALPHA format has length 2, giving a multiple-response ALPHA question with 2 responses. A
     * one-character answer or "None" falls to single-response.
     */
    private Question convertToTurningQuestion(IQuestion iQuestion) {

        Object turningQuestion = null;

        switch (iQuestion.getType()) {
            case SURVEY:
            case MULTIPLE_CHOICE:
                String answer = "";
                int choices = getQuestionChoices(iQuestion);
                if (iQuestion instanceof zalritia.dm.deviceapi.xml.Question) {
                    answer = ((zalritia.dm.deviceapi.xml.Question)iQuestion).getCsvAnswers().replaceAll(":;","");
                }

                if (answer.length() > 1 && !answer.equalsIgnoreCase("None")) {
                    int resps = answer.length();
                    if (iQuestion.getAnswerFormat() == AnswerFormat.ALPHA) {
                        turningQuestion = new MultipleResponseMultipleChoice(MultipleChoiceType.ALPHA, false, resps);
                    } else {
                        turningQuestion = new MultipleResponseMultipleChoice(MultipleChoiceType.NUMERIC_ZERO_BASED, false, resps);
                    }
                } else if (iQuestion.getAnswerFormat() == AnswerFormat.ALPHA) {
                    turningQuestion = new SingleResponseMultipleChoice(MultipleChoiceType.ALPHA, choices);
                } else {
                    // Numeric format with the default 10 choices switches to zero-based numbering
                    // with one extra choice. For example, 10 becomes an 11-choice
                    // NUMERIC_ZERO_BASED question, while 4 choices stay a 4-choice NUMERIC
                    // question.
                    if (iQuestion.getAnswerFormat() == AnswerFormat.NUMERIC && choices == 10) {
                        turningQuestion = new SingleResponseMultipleChoice(MultipleChoiceType.NUMERIC_ZERO_BASED, choices + 1);
                    } else {
                        turningQuestion = new SingleResponseMultipleChoice(MultipleChoiceType.NUMERIC, choices);
                    }
                }
                break;
            case ANSWER_SERIES:
                // The response count is the choice list size, so getChoices must be non-null for
                // this type.
                int resps = iQuestion.getChoices().size();
                if (iQuestion.getAnswerFormat() == AnswerFormat.ALPHA) {
                    turningQuestion = new MultipleResponseMultipleChoice(MultipleChoiceType.ALPHA, false, resps);
                } else {
                    turningQuestion = new MultipleResponseMultipleChoice(MultipleChoiceType.NUMERIC_ZERO_BASED, false, resps);
                }
                break;
            case NUMERIC:
                turningQuestion = new Numeric();
                break;
            case YES_NO:
            case TRUE_FALSE:
                turningQuestion = new TrueFalse();
                break;
            case SHORT_ANSWER:
                turningQuestion = new ShortAnswer();
                break;
            case ESSAY:
                turningQuestion = new Essay();
                break;
            // Unknown types are logged and replaced by a default single-response question, so
            // callers still receive a question to start.
            default:
                logger.severe("Could not create a turning sdk question from " + iQuestion);
                turningQuestion = new SingleResponseMultipleChoice();
                break;
        }
        return (Question) turningQuestion;
    }

    /**
     * Registering this object as listener routes the presentation's responses to
     * responseReceivedEvent.
     */
    private PresentationSetting buildPresentationSetting(List<com.turningtech.responsecardsdk.receiver.Receiver> receivers) {
        PresentationSettingBuilder builder = new PresentationSettingBuilder();
        builder.setPresentationListener(this);
        builder.setReceivers(receivers);
        return builder.build();
    }

    /**
     * Login mode adds an alphanumeric user-id prompt. The version prompt appears only for more
     * than one test and takes numeric input, matching the "1" to "n" keys that isValidVersion
     * checks. Initial and final messages are off, which is why getInitialMessage and
     * getFinalMessage return blank messages.
     */
    private SelfPacedSetting buildSelfPacedSetting(List<com.turningtech.responsecardsdk.receiver.Receiver> receivers, int numVersions) {
        SelfPacedSettingBuilder builder = new SelfPacedSettingBuilder();
        builder.setSelfPacedListener(this);
        builder.setReceivers(receivers);
        if (configuration.getUseLoginTurningDevices()) {
            builder.setDisplayUserIdPrompt(UserIdPromptMode.ON);
            builder.setUserIdKeypadInputMode(KeypadInputMode.ALPHA_NUMERIC);
        } else {
            builder.setDisplayUserIdPrompt(UserIdPromptMode.OFF);
        }
        if (numVersions > 1) {
            builder.setDisplayVersionPrompt(true);
            builder.setVersionKeypadInputMode(KeypadInputMode.NUMERIC);
        } else {
            builder.setDisplayVersionPrompt(false);
        }
        builder.setDisplayInitialMessage(false);
        // TODO: Should SocratiVive do something with this incoming final message?
        builder.setDisplayFinalMessage(FinalMessageMode.OFF);
        return builder.build();
    }

    /**
     * Stops whichever session is marked as started. The presentation loses its custom-id request
     * but not its login requirement, and the self-paced maps are cleared. When neither session is
     * running it only clears votingStarted. Always returns true.
     */
    @Override
    public boolean endVoting() {
        // Stop Presentation if running
        if (presentation != null && presentationStarted) {
            presentation.stop();
            presentation.disableRequestCustomId();
            presentationStarted = false;
        }
        // Stop Selfpaced if running
        if (selfPaced != null && selfPacedStarted) {
            selfPaced.stopQuestions();
            selfPaced.stopLogins();
            selfPacedStarted = false;
            selfPacedTests = null;
            selfPacedDevices = null;
        }
        votingStarted = false;
        return true;
    }

    /**
     * Unlike endVoting, this keeps the started flags, the maps and the self-paced logins, so
     * resumeVoting restarts the same session. Clearing votingStarted makes sendResponseToClient
     * drop responses that arrive during the pause.
     */
    @Override
    public boolean pauseVoting() {
        // Stop Presentation if running
        if (presentation != null && presentationStarted) {
            presentation.stop();
        }
        // Stop Selfpaced if running
        if (selfPaced != null && selfPacedStarted) {
            selfPaced.stopQuestions();
        }
        votingStarted = false;
        return true;
    }

    /**
     * Restarts only sessions still marked as started, so after endVoting it just sets
     * votingStarted.
     */
    @Override
    public boolean resumeVoting() {
        // Start Presentation if running
        if (presentation != null && presentationStarted) {
            presentation.start();
        }
        // Start Selfpaced if running
        if (selfPaced != null && selfPacedStarted) {
            selfPaced.startQuestions();
        }
        votingStarted = true;
        return true;
    }
    
    @Override
    public void powerDownClickers() {}
    
    /**
     * Inform a device that the remaining question time
     * has elapsed
     * @param timeRemaining 
     */
    @Override
    public void setQuestionTimeRemaining(double timeRemaining) {}

    /**
     * Without login mode, device identity is tracked before forwarding. A numeric custom id is
     * stored the first time a positive value is seen. The participant map is updated when a
     * response carries a new participant. When a response has no participant, the stored one is
     * attached. For example, device D1 answers as participant "S7"; a later D1 response without a
     * participant gets a Participant with id "S7". With login mode on, the response is forwarded
     * unchanged.
     */
    @Override
    public void responseReceivedEvent(Response response) {
        if (!configuration.getUseLoginTurningDevices()) {
            String studentId = null;
            String deviceId = response.getDevice().getId();
            if (response.getDevice().getCustomId() != null) {
                if (!customIds.containsKey(deviceId)) {
                    int customId = -1;
                    try {
                        customId = Integer.parseInt(response.getDevice().getCustomId());
                    } catch (NumberFormatException nfe) {
                        // ignore
                    }
                    if (customId > 0) {
                        customIds.put(deviceId, customId);
                    }
                }
            }
            Participant participant = response.getParticipant();
            if (participant != null) {
                studentId = participant.getId();
                if (!participantIds.containsKey(deviceId) ||
                        (participantIds.containsKey(deviceId) && !participantIds.get(deviceId).equals(studentId))) {
                    participantIds.put(deviceId, studentId);
                }
            } else if (participantIds.containsKey(deviceId)) {
                studentId = participantIds.get(deviceId);
                if (studentId != null) {
                    Participant pt = new Participant();
                    pt.setId(studentId);
                    response.setParticipant(pt);
                }
            }
            // Called with the device id and a student id that can still be null; its boolean
            // result is not used here.
            ReceiverServiceManager.getInstance().isValidStudent(this, deviceId, studentId);
        }
        // Every response goes through here, but the method drops it unless voting is running.
        sendResponseToClient(response);
    }

    /**
     * Returns true if sent vote is allowed for this question
     * @param vote
     * @return 
     */
    private boolean isVoteValid(String vote, Question question) {
        boolean isValid = true;
        if (question instanceof SingleResponseMultipleChoice) {
            SingleResponseMultipleChoice srmc = (SingleResponseMultipleChoice)question;
            int numValidanswers = srmc.getAnswerChoiceCount();
            int responseIntValue = getAnswerIntValueForSingleMC(vote);
            if (responseIntValue > numValidanswers) {
                isValid = false;
            }
        }
        
        return isValid;
    }

    /**
     * Converts response to equivalent integer value
     * @param vote
     * @return 
     */
    private int getAnswerIntValueForSingleMC(String vote) {
        int value;
        if (vote.equals("10")) {
            value = 10;
        } else {
            switch(vote.charAt(0)) {
                case '0': value = 0; break;
                case 'a': 
                case 'A':
                case '1': value = 1; break;
                case 'b':
                case 'B':
                case '2': value = 2; break;
                case 'c':
                case 'C':
                case '3': value = 3; break;
                case 'd':
                case 'D':
                case '4': value = 4; break;
                case 'e':
                case 'E':
                case '5': value = 5; break;
                case 'f':
                case 'F':
                case '6': value = 6; break;
                case 'g':
                case 'G':
                case '7': value = 7; break;
                case 'h':
                case 'H':
                case '8': value = 8; break;
                case 'i':
                case 'I':
                case '9': value = 9; break;
                default: value = 10; break; // "10" is handled above, so this covers all other values
            }
        }
        return value;
    }

    private void sendResponseToClient(Response response) {
        // Responses arriving while paused or after endVoting are discarded here.
        if (votingStarted) {
            zalritia.dm.deviceapi.xml.Response clientResponse = new zalritia.dm.deviceapi.xml.Response();
            clientResponse.setKeypadType(KeypadType.RESPONSE_CARD);
            String vote = response.getResponse();
            // Nothing is sent for an empty vote, and this also keeps getAnswerIntValueForSingleMC
            // from reading past the end.
            if (vote == null || vote.length() == 0) {
                logger.config("getResponse was empty, not sending to client");
                return;
            }
            String devId = response.getDevice().getId();
            // For HE rosters the pad id and student id come from the session roster, looked up by
            // device id, and the student id stays "" when no roster entry matches. The session
            // roster must be non-null.
            if (ReceiverServiceManager.getInstance().getSessionRoster().getType() == RosterType.HE) {
                String sid = "";
                if (sid.length() == 0) {
                    Responder r = ReceiverServiceManager.getInstance().findStudentInRoster(devId);
                    if (r != null) {
                        int sId = r.getId();
                        if (sId > 0) {
                            clientResponse.setPadID(sId);
                        }
                        sid = r.getStudentId();
                    }
                }
                clientResponse.setStudentId(sid);
            } else {
                // For other rosters the student id comes from the participant, which may be the
                // one attached earlier by responseReceivedEvent.
                if (response.getParticipant() != null) {
                    clientResponse.setStudentId(response.getParticipant().getId());
                }
            }

            // whereis question index? Question>Part>Question Index?
            QuestionList questionList;
            // A question index marks a self-paced response; a null index means the presentation's
            // single question.
            Integer qIndex = response.getQuestionIndex();
            if (qIndex != null) {
                int index = qIndex.intValue();
                // Indexes are zero-based and client numbers one-based, so index 0 is reported as
                // question 1.
                clientResponse.setQuestionNumber(index + 1);
                // With one test every device uses "1"; with several, the version recorded for the
                // device picks the list.
                if (selfPacedTests.size() == 1) {
                    // TODO : is this ever NULL?
                    questionList = selfPacedTests.get("1");
                } else {
                    questionList = getQuestionList(devId);
                }
                if (questionList != null) { // change vote depending on question type
                    // Invalid votes return here, before the client ever sees them.
                    if (!isVoteValid(vote, questionList.getQuestions().get(index))) {
                        logger.warning("Not a valid vote");
                        return;
                    } else {
                        clientResponse.setTestVersion(getTestVersionAsInt(devId));
                        // Votes are normalized by question type. "A,C" on a multiple-choice
                        // question becomes "AC". "10" on a single-response question becomes "0".
                        // On true/false, "1" becomes "A" and anything else becomes "B".
                        if (vote.contains(",") && (questionList.getQuestions().get(index) instanceof MultipleChoice)) {
                            vote = vote.replaceAll(",","");
                        } else if (questionList.getQuestions().get(index) instanceof SingleResponseMultipleChoice) {
                            if (vote.equals("10")) {
                                vote = "0";
                            }
                        } else if (questionList.getQuestions().get(index) instanceof TrueFalse) {
                            if (vote.equals("1")) {
                                vote = "A";
                            } else {
                                vote = "B";
                            }
                        }
                    }
                } else {
                    logger.severe("Could not get question list to set answer in Response");
                }
            } else {
                // Presentation path: presentation must be non-null here, and question number 0
                // tells the client that no self-paced index applies.
                if (!isVoteValid(vote, presentation.getQuestion())) {
                    logger.warning("Not a valid vote");
                    return;
                } else {
                    clientResponse.setQuestionNumber(0);
                    if (vote.contains(",") && (presentation.getQuestion() instanceof MultipleChoice)) {
                        vote = vote.replaceAll(",","");
                    } else if (presentation.getQuestion() instanceof SingleResponseMultipleChoice) {
                        if (vote.equals("10")) {
                            vote = "0";
                        }
                    } else if (presentation.getQuestion() instanceof TrueFalse) {
                        if (vote.equals("1")) {
                            vote = "A";
                        } else {
                            vote = "B";
                        }
                    }
                }
            }
            clientResponse.setVote(vote);
            clientResponse.setClickerId(devId);
            // When neither the roster nor the join logic gave a pad id, the device's custom id is
            // tried, or else the device id. Only a number from 1 to 999 is used. For example,
            // custom id "17" gives pad 17, while device id "0A1B2C" fails to parse and leaves the
            // pad id unset.
            if (clientResponse.getPadID() <= 0) {
                int pId = 0;
                String id ="";
                if (response.getDevice().getCustomId() != null) {
                    id = response.getDevice().getCustomId();
                } else {
                    id = devId;
                }
                try {
                    pId = Integer.parseInt(id);
                } catch (NumberFormatException nfe) {
                    // ignore
                }
                if (pId > 0 && pId < 1000) {
                    clientResponse.setPadID(pId);
                }
            }
            // Battery level and software version are only logged, not sent to the client.
            logger.info("battery level=" + response.getDevice().getBatteryLevel());
            if (response.getDevice().getSoftwareVersion() != null) {
                logger.warning("ResponseCard version=" + response.getDevice().getSoftwareVersion());
            }
            if (keypadDataListener != null) {
                keypadDataListener.onIncomingData(clientResponse);
            }
        }
    }

    /**
     * Free-form participant messages are only logged.
     */
    @Override
    public void participantMessageReceivedEvent(Device device, String string) {
        // string : free form data from javascript, SocratiVive not supported
        logger.config("received event string=" + string);
    }

    @Override
    public void presenterCardCommandReceivedEvent(Device device, PresenterCardCommand pcc) {
        // Command from Presenter card, SocratiVive not supported
        logger.config("received event");
    }

    /**
     * Logs both ids, so participant must be non-null. In login mode the manager decides; otherwise
     * every login is accepted.
     */
    @Override
    public boolean isValidParticipantLogin(Device device, Participant participant) {
        logger.config("device=" + device.getId() + ", participant=" + participant.getId());
        // Participant's can only login using turning devices for supported rosters
        if(configuration.getUseLoginTurningDevices()) {
            return ReceiverServiceManager.getInstance().isValidStudent(this, device.getId(), participant.getId());
        } else {
            return true;
        }
    }

    /**
     * Each batched response is replayed through responseReceivedEvent, so it gets the same
     * identity tracking and voting-state filtering as a live response.
     */
    @Override
    public void finalSendEvent(Device device, List<Response> list) {
        //SocratiVive is not using this.  Send current responses
        for (Response r : list) {
            responseReceivedEvent(r);
        }
    }

    /**
     * A blank message; final message display is already turned off in buildSelfPacedSetting.
     */
    @Override
    public DisplayMessage getFinalMessage(Device device) {
        //SocratiVive is handling this event but doing nothing with it
        return new DisplayMessage();
    }

    /**
     * Every login is answered with SelfPacedMode.NEW.
     */
    @Override
    public SelfPacedMode loginInitiatedEvent(Device device) {
        // drop through @ now
        logger.config("received event");
        return SelfPacedMode.NEW;
    }

    /**
     * Tokens are ignored, and an empty string is returned for each one.
     */
    @Override
    public String selfPacedTokenEvent(Device device, String string) {
        // SocratiVive is not handling this event
        logger.config("received event string=" + string);
        return "";
    }

    /**
     * Same rule as isValidParticipantLogin: the manager decides only in login mode.
     */
    @Override
    public boolean isValidParticipant(Device device, Participant participant) {
        logger.config("device=" + device.getId() + ", participant=" + participant.getId());
        // Participant's can only login using turning devices for supported rosters
        if(configuration.getUseLoginTurningDevices()) {
            return ReceiverServiceManager.getInstance().isValidStudent(this, device.getId(), participant.getId());
        } else {
            return true;
        }
    }

    @Override
    public DisplayMessage getInitialMessage(Device device) {
        // SocratiVive is not sending an initial message
        return new DisplayMessage();
    }

    /**
     * Delegates to the private check by device id after logging the callback.
     */
    @Override
    public boolean isValidVersion(Device device, String versionString) {
        logger.config("received callback: id=" + device.getId() + ", version=" + versionString);
        return isValidVersion(device.getId(), versionString);
    }
    
    /**
     * With zero or one test, every version string is accepted and nothing is recorded, so
     * getQuestionList falls back to "1". With several tests the string must be an existing key.
     * For example, with 3 tests "2" is accepted and stored for the device, while "4" is rejected.
     * selfPacedTests must be non-null.
     */
    private boolean isValidVersion(String devId, String versionString) {
        boolean valid = true;
        if (selfPacedTests.size() > 1) {
            QuestionList versionQuestions = selfPacedTests.get(versionString);
            if (versionQuestions == null) {
                valid = false;
            } else {
                selfPacedDevices.put(devId, versionString);
            }
        } 
        logger.config("returning " + valid);
        return valid;
    }

    /**
     * A single test always reports version 1. With several tests the recorded version is parsed. A
     * missing (null) or non-numeric value makes Integer.parseInt throw NumberFormatException,
     * which is logged, and the result stays 1.
     */
    private int getTestVersionAsInt(String devId) {
        int version = 1;
        if (selfPacedTests.size() > 1) {
            String sVersion = getTestVersion(devId);
            try {
                version = Integer.parseInt(sVersion);
            } catch (NumberFormatException nfe) {
                logger.warning("");
            }
        }
        logger.config("returning " + version);
        return version;
    }

    /**
     * Returns null when the device has never had a version accepted.
     */
    private String getTestVersion(String devId) {
        String version = "";
        version = selfPacedDevices.get(devId);
        logger.config("returning " + version);
        return version;
    }

    /**
     * Null when the device has no recorded version or its version has no matching test.
     */
    private QuestionList getQuestionList(String devId) {
        QuestionList qList = null;
        String testVersion = getTestVersion(devId);
        qList = selfPacedTests.get(testVersion);
        return qList;
    }
    
    /**
     * When the device has no recorded version, test "1" is returned instead, as happens with a
     * single test where isValidVersion records nothing.
     */
    @Override
    public QuestionList getQuestionList(Device device) {
        logger.config("received callback: deviceId=" + device.getId());
        QuestionList list = getQuestionList(device.getId());
        if (list == null) {
            // TODO: ok or not ok ?
            list = selfPacedTests.get("1");
        }
        return list;
    }

    /**
     * This and the two callbacks below only log.
     */
    @Override
    public void waitingToStartEvent(Device device) {
        logger.config("received event.");
    }

    @Override
    public void loginCancelledEvent(Device device) {
        logger.config("received event");
    }

    @Override
    public void startingQuestionsEvent(Device device) {
        logger.config("received event");
    }
}
