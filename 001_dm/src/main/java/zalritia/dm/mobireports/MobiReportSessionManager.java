/*
 * Drives the report screens shown on a Mobi teacher device during a class session, keeping
 * per-question and per-student results and turning them into report data. Session events
 * (buildRoster, startClass, startVoting, endVoting, endClass) reset and fill the shared result
 * state, while response feedback arrives either through a queue drained by a background worker or
 * directly by question id. Messages from the device change the selected report or page, and a
 * one-second timer redraws the current report while the device says its report page is ready.
 * Shared result state is read and written under one lock, and nothing is sent unless reports are
 * enabled, a Mobi device is found and the session is teacher-paced.
 */
package zalritia.dm.mobireports;

import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.ResponseEventFeedback;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.deviceapi.xml.messages.MobiLanguageChangeMessage;
import zalritia.dm.deviceapi.xml.messages.MobiNextPageMessage;
import zalritia.dm.deviceapi.xml.messages.MobiPreviousPageMessage;
import zalritia.dm.deviceapi.xml.messages.NextReportMobiMessage;
import zalritia.dm.deviceapi.xml.messages.PreviousMobiReportMessage;
import zalritia.dm.deviceapi.xml.messages.ReportPageReadyMessage;
import zalritia.dm.devices.MobiTouchMessageProcessor;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.InputDeviceListModel;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MobiReportSessionManager implements IDeviceListener {

    private static final Logger logger = Logger.getLogger(MobiReportSessionManager.class.getName());
    private IPointerDevice mobiDevice;
    /**
     * Results keyed by 1-based question number; startVoting adds keys in sequence, and
     * clearQuestionData renumbers them so the keys stay contiguous from 1.
     */
    private HashMap<Integer, QuestionResult> questionResults = new HashMap<Integer, QuestionResult>();
    /**
     * Result of the question now being voted on; queued feedback is applied only to this one.
     */
    private QuestionResult currentQuestionResult;
    /**
     * Number of questions voted in the session; it is also the key of the newest entry in
     * questionResults.
     */
    private int questionCount = 0;
    /**
     * Null when no redraw timer runs; startReportTimer creates it and stopReportTimer cancels and
     * nulls it.
     */
    private Timer reportTimer;
    private List<IResponder> currentRoster;
    private MobiManager mobiManager;
    /**
     * Index into ReportPreferences.getReportOrder(); it wraps around in nextReport and
     * previousReport and is forced back into range by getReportType.
     */
    private int currentReportTypeIndex = 0;
    /**
     * Lock for the result maps, current question, roster use and calls on mobiManager that come
     * from the device, the timer, the feedback worker and session events.
     */
    private final Object reportMutex = new Object();
    /**
     * True while a teacher-paced question session runs; showReport sends nothing when it is false.
     */
    private boolean isTMA = false;
    /**
     * Master switch set by enableDeviceManagerMobiReports and cleared by endClass; most session
     * handlers do nothing while it is false.
     */
    private boolean useMobiReports = false;
    private InputDeviceListModel inputDeviceListModel;
    private IMobiReportData reportData;
    private ResponseFeedbackProcessorThread responseFeedbackProcessor = null;
    /**
     * Volatile so that a thread reading the singleton sees a fully initialized object.
     */
    private static volatile MobiReportSessionManager instance;

    /**
     * Creates the collaborators that getInstance needs before it publishes the instance; the
     * feedback worker is created here but is not started until voting begins.
     */
    private void initializeMobiSessionManager() {
        mobiManager = new MobiManager();
        reportData = new MobiReportData();
        responseFeedbackProcessor = new ResponseFeedbackProcessorThread("MobiReport ResponseFeedback Processor");
    }

    /**
     * Schedules ReportTask with a one-second delay and a one-second period, so the report is
     * redrawn every second on the timer thread.
     */
    private void initializeTimer() {
        try {
            reportTimer = new Timer();
            reportTimer.schedule(new ReportTask(), 1000, 1000);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "exception initializing timer", e);
        }
    }

    /**
     * Appends to the live roster; when no roster exists yet, the exception is caught and printed
     * and nothing is added.
     */
    protected void addToRoster(IResponder responder) {
        try{
            currentRoster.add(responder);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the instance lazily and fully initializes it in a local variable before assigning the
     * shared field.
     */
    public static MobiReportSessionManager getInstance() {
        if (instance == null) {
            MobiReportSessionManager newInstance = new MobiReportSessionManager();
            newInstance.initializeMobiSessionManager();
            instance = newInstance;
        }
        return instance;
    }

    protected MobiManager getMobiManager() {
        return mobiManager;
    }

    public boolean isMobiPresent() {
        return mobiDevice != null;
    }

    protected boolean useMobiReports() {
        return useMobiReports;
    }

    /**
     * Listener registration goes through static methods on InputDeviceListModel; when a model was
     * set before, the old registration is removed first, and then this manager is added again.
     */
    public void setInputDeviceListModel(InputDeviceListModel inputDeviceListModel) {
        if (this.inputDeviceListModel != null) {
            InputDeviceListModel.removeDeviceListener(this);
        }
        this.inputDeviceListModel = inputDeviceListModel;
        InputDeviceListModel.addDeviceListener(this);
    }

    /**
     * @param responseEventFeedback the feedback to queue for processing
     */
    public void processResponseEventFeedback(ResponseEventFeedback responseEventFeedback) {
        if (useMobiReports) {
            responseFeedbackProcessor.add(responseEventFeedback);
        }
    }

    /**
     * A question id of zero or less means the current question, so the feedbacks go through the
     * worker queue; a positive id updates that stored result directly under the lock, and an id
     * with no stored result is ignored.
     */
    public void processFeedbackEvent(int questionId, List<ResponseEventFeedback> feedbacks) {
        if (useMobiReports) {
            if (questionId <= 0) {
                for (ResponseEventFeedback feedback : feedbacks) {
                    responseFeedbackProcessor.add(feedback);
                }
            } else {
                QuestionResult qr = questionResults.get(questionId);
                if (qr != null) {
                    synchronized (reportMutex) {
                        for (ResponseEventFeedback feedback : feedbacks) {
                            qr.updateStudentResponse(feedback);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called only from the worker thread; feedback that arrives while no question is active is
     * discarded.
     */
    private void processFeedback(ResponseEventFeedback responseEventFeedback) {
        if (responseEventFeedback != null) {
            synchronized (reportMutex) {
                if (currentQuestionResult != null) {
                    currentQuestionResult.updateStudentResponse(responseEventFeedback);
                }
            }
        }
    }

    /**
     * Only the manager's data is reset; the session results kept here stay as they are.
     */
    public void resetDirty() {
        if (useMobiReports) {
            synchronized (reportMutex) {
                mobiManager.resetData();
            }
        }
    }

    /**
     * The device is resolved lazily on the first message after it became null, and its report
     * color is applied, before the message is dispatched by type.
     */
    public void mobiMessage(IClientMessage message) {
        if (mobiDevice == null) {
            mobiDevice = getMobiDevice();
            mobiManager.updateReportColor(mobiDevice);
        }

        if (message == null) {
            logger.warning("Received null message");
        } else if (message instanceof NextReportMobiMessage) {
            nextReport();
        } else if (message instanceof PreviousMobiReportMessage) {
            previousReport();
        } else if (message instanceof MobiNextPageMessage) {
            nextPage();
        } else if (message instanceof MobiPreviousPageMessage) {
            previousPage();
        } else if (message instanceof MobiLanguageChangeMessage) {
            synchronized (reportMutex) {
                MobiLanguageChangeMessage mobiMessage = (MobiLanguageChangeMessage) message;
                logger.config(String.format("received language change message: %s_%s", mobiMessage.getLanguage(), mobiMessage.getCountry()));
                mobiManager.setLanguage(mobiMessage.getLanguage(), mobiMessage.getCountry());
            }
        } else if (message instanceof ReportPageReadyMessage) {
            synchronized (reportMutex) {
                try {
                    ReportPageReadyMessage nextMessage = (ReportPageReadyMessage) message;
                    if (nextMessage != null) {
                        logger.config(String.format("received report page ready message pageReady: %s, fireReset: %s", nextMessage.isReportPageReady(), nextMessage.isFireReset()));
                        mobiManager.setReportPageReady(nextMessage.isReportPageReady(), nextMessage.isFireReset());
                        // The ready flag is stored above in every case, but the timer and redraw
                        // react to it only when reports are on and a device is present: ready
                        // sends the availability notice and starts the redraw, and not ready stops
                        // the timer.
                        if (useMobiReports && isMobiPresent()) {
                            if (nextMessage.isReportPageReady()) {
                                mobiManager.sendReportsAvailable();
                                startReportTimer();
                                showReport();
                            } else {
                                stopReportTimer();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Page navigation is handled by mobiManager; an immediate redraw shows the new page without
     * waiting for the next timer tick.
     */
    private void nextPage() {
        logger.config("received next page message");
        mobiManager.showNextPage();
        showReport();
    }

    private void previousPage() {
        logger.config("received previous page message");
        mobiManager.showPreviousPage();
        showReport();
    }

    /**
     * Moves forward through the configured report order with wraparound; with three report types,
     * index 2 goes to 3 and is reset to 0.
     */
    private void nextReport() {
        logger.config("received next report message");
        currentReportTypeIndex++;
        if (currentReportTypeIndex >= ReportPreferences.getReportOrder().size()) {
            currentReportTypeIndex = 0;
        }
        showReport();
    }

    /**
     * Moves backward with wraparound; with three report types, index 0 goes to -1 and is set to 2.
     */
    private void previousReport() {
        logger.config("received previous report message");
        currentReportTypeIndex--;
        if (currentReportTypeIndex < 0) {
            currentReportTypeIndex = ReportPreferences.getReportOrder().size() - 1;
        }
        showReport();
    }

    /**
     * Has no effect while a timer already exists, so repeated calls never stack a second redraw
     * schedule.
     */
    public void startReportTimer() {
        if (reportTimer == null) {
            initializeTimer();
        }
    }

    /**
     * A cancelled Timer cannot be reused, so the field is nulled and a later start creates a new
     * one.
     */
    public void stopReportTimer() {
        if (reportTimer != null) {
            logger.info("stopping session timer");
            reportTimer.cancel();
            reportTimer = null;
        }
    }

    /**
     * Runs on the Timer's own thread every second and takes reportMutex inside showReport.
     */
    private class ReportTask extends TimerTask {

        @Override
        public void run() {
            showReport();
        }
    }

    /**
     * Returns null when no report types are configured; an out-of-range index, for example after
     * the order list got shorter, falls back to the first type and resets the index.
     */
    private MobiReportType getReportType() {
        MobiReportType selectedReport = null;
        if (ReportPreferences.getReportOrder().size() > 0) {
            if (currentReportTypeIndex >= 0 && currentReportTypeIndex < ReportPreferences.getReportOrder().size()) {
                selectedReport = (MobiReportType) ReportPreferences.getReportOrder().get(currentReportTypeIndex);
            } else {
                selectedReport = (MobiReportType) ReportPreferences.getReportOrder().get(0);
                currentReportTypeIndex = 0;
            }
        }
        return selectedReport;
    }

    /**
     * Sends the selected report only when reports are enabled, a device is present, the session is
     * teacher-paced and the device page is ready; a ready page with no timer also starts the
     * periodic redraw.
     */
    private void showReport() {

        if (!useMobiReports) {
            return;
        }

        if (!isMobiPresent()) {
            return;
        }

        if (!isTMA) {
            logger.config("Currently not running TMA, no report data sent.");
            return;
        }

        synchronized (reportMutex) {
            if (mobiManager.isReportPageReady()) {
                if (reportTimer == null) {
                    startReportTimer();
                }
                try {
                    MobiReportType reportType = getReportType();
                    if (reportType != null) {
                        mobiManager.showReport(getReportData(), reportType);
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "", e);
                }
            }
        }
    }

    /**
     * Builds a new snapshot on each call from the session totals, then overwrites the
     * current-question fields from the active result, or from a stored result when none is active,
     * or with zero values when neither exists.
     */
    private IMobiReportData getReportData() {
        reportData = new MobiReportData();

        reportData.setCurrentQuestionIndex(questionCount);
        reportData.setSessionTotalNumberOfQuestions(questionCount);

        List<IQuestionData> sessionQuestionsData = getSessionQuestionData();
        reportData.setSessionQuestionsData(sessionQuestionsData);
        reportData.setSessionPercentCorrect(getCumulativeSessionPercentCorrect(sessionQuestionsData));
        reportData.setStudentSessionData(getStudentSessionData());
        // The student count starts as the roster size and is raised below when the chosen question
        // has more responses than roster entries, such as responders not on the roster.
        reportData.setSessionStudentNumber(currentRoster.size());

        QuestionResult qr = null;

        if (currentQuestionResult != null) {
            qr = currentQuestionResult;
        } else if (questionResults.size() > 0) {
            qr = questionResults.get(questionResults.size() - 1);
        }

        if (qr != null) {
            List<StudentResponse> studentResponses = qr.getStudentResponses();
            if (studentResponses.size() > currentRoster.size()) {
                int numberOfResponders = studentResponses.size();
                reportData.setSessionStudentNumber(numberOfResponders);
            }
            reportData.setCurrentQuestionIndex(qr.getQuestionNumber());
            reportData.setCurrentQuestionTotalResponses(qr.getTotalStudentResponses());
            reportData.setStudentResponsesPerQuestion(studentResponses);
            reportData.setCurrentQuestionPercentCorrect(qr.getPercentCorrect());
            reportData.setMCBarGraphData(qr.getBarGraphData());
            reportData.setQuestionTimeRemaining(qr.getTimeRemaining());
        } else {
            reportData.setCurrentQuestionTotalResponses(0);
            reportData.setStudentResponsesPerQuestion(new ArrayList<StudentResponse>());
            reportData.setCurrentQuestionPercentCorrect(0.0);
            reportData.setMCBarGraphData(new ArrayList<>());
            reportData.setCurrentQuestionIndex(0);
            reportData.setQuestionTimeRemaining("");
        }
        return reportData;
    }

    /**
     * Sums correct answers and student counts over all questions before dividing, so questions
     * with more students weigh more: 3 of 4 and 1 of 4 give 4 of 8, which is 50.0.
     */
    private double getCumulativeSessionPercentCorrect(List<IQuestionData> questionsData) {

        double percentCorrect = 0;
        double numberOfStudents = 0;
        double numberOfCorrect = 0;

        if (questionsData.size() > 0) {

            for (IQuestionData questionData : questionsData) {
                numberOfCorrect += questionData.getNumCorrect();
                numberOfStudents += questionData.getNumStudents();
            }

            percentCorrect = getPercentage(numberOfCorrect, numberOfStudents);
        }

        return percentCorrect;
    }

    /**
     * Returns 0.0 for a total of zero or less, which avoids dividing by zero; otherwise the
     * percentage is rounded half-even to two decimals, so 7 of 9 gives 77.777… and that becomes
     * 77.78.
     */
    protected double getPercentage(double amount, double total) {
        if (total <= 0) {
            return 0.0;
        }
        return new BigDecimal(100.0 * (amount / total)).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    /**
     * Groups every stored response by student id across all questions; each response counts toward
     * the student's total, and only a non-null true isCorrect adds a correct answer.
     */
    private List<StudentSessionData> getStudentSessionData() {
        Map<String, StudentSessionData> results = new HashMap<String, StudentSessionData>();
        for (QuestionResult qr : questionResults.values()) {
            if (qr != null) {
                for (StudentResponse response : qr.getStudentResponses()) {
                    String id = response.getId();
                    StudentSessionData studentData;
                    if (results.containsKey(id)) {
                        studentData = results.get(id);
                    } else {
                        studentData = new StudentSessionData(id, response.getName(), 0, 0, 0.0);
                        results.put(id, studentData);
                    }

                    studentData.setNumQuestionsTotal(studentData.getNumQuestionsTotal() + 1);
                    if (response.isCorrect() != null && response.isCorrect()) {
                        studentData.setNumQuestionsAnsweredCorrect(studentData.getNumQuestionsAnsweredCorrect() + 1);
                    }
                }
            }
        }

        Collection<StudentSessionData> values = results.values();
        List<StudentSessionData> resultsList;

        if (values instanceof ArrayList<?>) {
            resultsList = (List<StudentSessionData>) values;
        } else {
            resultsList = new ArrayList<StudentSessionData>(values);
        }
        // Each percentage is computed only after all counts are complete, because the sorting
        // below depends on it.
        for (StudentSessionData data : resultsList) {
            data.setStudentPercentCorrect(
                    getPercentage(data.getNumQuestionsAnsweredCorrect(), data.getNumQuestionsTotal()));
        }

        // Sort types other than the two score orders keep the list in the map's iteration order.
        if (ReportPreferences.getSortType() == MobiStudentSortType.SCORE_ASCENDING) {
            Collections.sort(resultsList, new Comparator<StudentSessionData>() {
                @Override
                public int compare(StudentSessionData o1, StudentSessionData o2) {
                    return o1.getStudentPercentCorrect() > o2.getStudentPercentCorrect()
                                ? 1
                                : o1.getStudentPercentCorrect() < o2.getStudentPercentCorrect()
                                ? -1
                                : 0;
                }
            });
        }

        if (ReportPreferences.getSortType() == MobiStudentSortType.SCORE_DESCENDING) {
            Collections.sort(resultsList, new Comparator<StudentSessionData>() {
                @Override
                public int compare(StudentSessionData o1, StudentSessionData o2) {
                    return o1.getStudentPercentCorrect() > o2.getStudentPercentCorrect()
                                ? -1
                                : o1.getStudentPercentCorrect() < o2.getStudentPercentCorrect()
                                ? 1
                                : 0;
                }
            });
        }

        return resultsList;
    }

    /**
     * Walks keys 1 through the map size in order; a key with no result yields a zero-valued
     * placeholder with the question number set, so the list still has one entry for each position.
     */
    private List<IQuestionData> getSessionQuestionData() {
        List<IQuestionData> sessionQuestionData = new ArrayList<IQuestionData>();
        for (int i = 1; i <= questionResults.size(); i++) {
            IQuestionData questionData = new QuestionData(0, 0, 0, 0.0);
            QuestionResult qr = questionResults.get(i);
            if (qr != null) {
                questionData = qr.getQuestionData();
            } else {
                questionData.setQuestionNumber(i);
            }
            sessionQuestionData.add(questionData);
        }
        return sessionQuestionData;
    }

    /**
     * Takes the connected presenter if its type is report-enabled, otherwise the first MOBI_TOUCH
     * and then the first MOBI_TEACHER device; when none is found, the stored device is cleared so
     * isMobiPresent turns false.
     */
    private IPointerDevice getMobiDevice() {
        IPointerDevice result = null;
        if (inputDeviceListModel != null) {
            synchronized (reportMutex) {
                result = inputDeviceListModel.getConnectedPresenterDevice();
                if (result == null || !result.getDeviceType().isReportEnabled()) {
                    result = inputDeviceListModel.getFirstPointerDevice(DeviceType.MOBI_TOUCH);
                    if (result == null) {
                        result = inputDeviceListModel.getFirstPointerDevice(DeviceType.MOBI_TEACHER);
                    }
                }
                if (result == null && mobiDevice != null) {
                    logger.config("Mobi device with id " + mobiDevice.getDeviceId() + " was removed, and no other Mobi device is currently available for MobiReportServiceManager.");
                    mobiDevice = null;
                }
            }
        }
        return result;
    }

    @Override
    public void handleDeviceStateChanged(IDevice device, DeviceStateChange deviceStateChange) {
        if (inputDeviceListModel != null) {
            if (device != null && deviceStateChange != null) {
                if (device.getDeviceType().isMobiTeacher() || device.getDeviceType().isMobiTouch()) {
                    switch (deviceStateChange) {
                        case PRESENTER_CHANGED:
                        case REMOVED:
                        case CONNECT_SUCCEEDED:
                        case CONNECT_FAILED:
                        case DISCONNECTED:
                            logger.config("Received " + deviceStateChange + " event. Setting current mobi device on MobiReportServiceManager: id = " + device.getDeviceId());

                            // When the presenter moves to another device, the old device is sent
                            // the splash screen before the field is overwritten, so it does not
                            // keep showing a stale report.
                            if (deviceStateChange == DeviceStateChange.PRESENTER_CHANGED) {
                                if (mobiDevice != null && !mobiDevice.equals(device)) {
                                    logger.config("Sending show splash screen to previous device.");
                                    mobiManager.showSplashScreen(mobiDevice);
                                }
                            }

                            mobiDevice = getMobiDevice();

                            if (mobiDevice != null) {
                                synchronized (reportMutex) {
                                    mobiManager.updateReportColor(mobiDevice);
                                    if (device.getDeviceType().isMobiTouch() && useMobiReports) {
                                        MobiTouchMessageProcessor.sendEnableReportsOnMobiView((IPointerDevice) device);
                                    }
                                }
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    logger.info("MobiReportServiceManager.handleDeviceStateChanged(): Ignoring Device ID = " + device.getDeviceId() + ". Device is not a Mobi Teacher.");
                }
            } else {
                logger.warning(
                    "IDevice or DeviceStateChange was null while MobiReportServiceManager was attempting to handle a device state change event.");
            }
        } else {
            logger.warning(
                "InputDeviceList was null while attempting to handle a device state change event on MobiReportServiceManager.");
        }
    }

    @Override
    public void activeDevice(IDevice device, TabletTransducer transducer) throws IOException {
    }

    /**
     * Writes the roster type and one line per responder at config level.
     */
    private void logRoster(IRoster roster) {
        StringBuilder rosterBuilder = new StringBuilder();

        rosterBuilder.append("Roster type: ").append(roster.getType()).append("\r\n");
        rosterBuilder.append("Responders:").append("\r\n");
        for (IResponder r : roster.getResponders()) {
            rosterBuilder.append(r.toString()).append("\r\n");
        }

        logger.config(rosterBuilder.toString());
    }

    /**
     * A beginning-of-class roster replaces the current one, while a later roster is appended; a
     * later roster that arrives before any roster exists is dropped.
     */
    public void buildRoster(Collection<IResponder> loadedResponders, RosterType type, boolean isBeginClassRoster) {
        logger.config("Received Build Roster");

        if (isBeginClassRoster) {
            currentRoster = new ArrayList<IResponder>();
            currentRoster.addAll(loadedResponders);
            logger.info("Creating new session roster! Student size: " + currentRoster.size());
        } else if(currentRoster != null){
            currentRoster.addAll(loadedResponders);
            logger.info("Appending student list to the current session roster! Student size: " + currentRoster.size());
        }

    }

    /**
     * Clears all question state but keeps the roster, to which the given responders are appended;
     * a session in self-paced mode sets isTMA false, so no reports are sent until a question
     * starts voting.
     */
    public void startClass(IRoster roster, ISessionConfiguration sessionConfig) {
        logger.config("Received Start Class");
        questionResults = new HashMap<Integer, QuestionResult>();
        currentQuestionResult = null;
        questionCount = 0;
        reportData = null;
        currentReportTypeIndex = 0;
        if (currentRoster == null){
            currentRoster = new ArrayList<IResponder>();
        }

        synchronized (reportMutex) {
            if (roster.getResponders().size() > 0) {
                currentRoster.addAll(roster.getResponders());
            }

            isTMA = !sessionConfig.getSelfPacedMode();
            showReport();
        }
    }

    /**
     * Fully tears down the session, including the roster, and turns reports off; reports stay off
     * until enableDeviceManagerMobiReports is called again.
     */
    public void endClass() {
        logger.config("Received End Class");
        if (useMobiReports) {
            synchronized (reportMutex) {
                mobiManager.showSplashScreen(mobiDevice);
                mobiManager.setReportPageReady(false, false);

                questionResults = new HashMap<Integer, QuestionResult>();
                // The roster is cleared before it is nulled, so anything that still holds the list
                // sees it empty.
                currentRoster.clear();
                currentQuestionResult = null;
                questionCount = 0;
                reportData = null;
                currentReportTypeIndex = 0;
                currentRoster = null;
                useMobiReports = false;

                stopReportTimer();
            }
        }
    }

    /**
     * Unlike endClass, this keeps the roster, the timer and the reports-enabled state, and resets
     * only the question results.
     */
    public void clearSessionData() {
        logger.config("Received Clear session data");
        if (useMobiReports) {
            synchronized (reportMutex) {
                questionResults = new HashMap<Integer, QuestionResult>();
                currentQuestionResult = null;
                questionCount = 0;
                reportData = null;
                currentReportTypeIndex = 0;
            }
        }
    }

    /**
     * Removes one question and renumbers the rest to close the gap: with questions 1 to 3,
     * clearing 2 keeps 1 and makes 3 into 2, and questionCount becomes 2. When the only question
     * is 1, everything is cleared.
     */
    public boolean clearQuestionData(int question){
        boolean success = false;
        if(useMobiReports){
            synchronized(reportMutex){
                if(question == 1 && questionCount == 1) {
                    questionResults.clear();
                    currentQuestionResult = null;
                    success = true;
                } else {
                    // The results are first copied into a temporary map by key, so the original
                    // map can be cleared and refilled with the new numbers.
                    HashMap<Integer, QuestionResult> tempQuestionResults = new HashMap<Integer, QuestionResult>();
                        
                    int j = 1;
                    for(int i = 1; i <= questionResults.size(); i++){
                        tempQuestionResults.put(i, questionResults.get(i));
                    }
                    
                    questionResults.clear();
                    
                    for(int i = 1; i <= tempQuestionResults.size(); i++){
                        if(i != question){
                            QuestionResult qr = tempQuestionResults.get(i);
                            qr.setQuestionNumber(j);
                            questionResults.put(j, qr);
                            j++;
                            success = true;
                        }
                    }

                }
                // questionCount is synced to the new map size so the next startVoting continues
                // numbering after the last remaining question.
                if(success){
                    questionCount = questionResults.size();
                }
            }
        }
        return success;
    }

    /**
     * Each counted question gets the next number and a fresh result seeded with the current
     * roster, becomes the current question, and restarts the feedback worker.
     */
    public void startVoting(IQuestion question) {
        logger.config("Received Start Voting Question");

        // questions with this stem are excluded from the reports
        if (question.getStem().equals("N0T_@_QU3$T!0N_T0_R3P0RT")) {
            return;
        }

        if (useMobiReports) {
            // Voting on a single question marks the session as teacher-paced, which lets
            // showReport send data.
            isTMA = true;
            synchronized (reportMutex) {
                questionCount = questionCount + 1;
                currentQuestionResult = new QuestionResult(question);
                currentQuestionResult.setQuestionNumber(questionCount);
                currentQuestionResult.addResponders(currentRoster);
                questionResults.put(questionCount, currentQuestionResult);
                // The queue is emptied before the restart, also when endVoting already stopped the
                // processor, so feedback left over from the prior question is dropped.
                responseFeedbackProcessor.clear();
                responseFeedbackProcessor.start();
            }
        }
    }

    /**
     * A test session turns isTMA off, so showReport sends nothing until a single question starts
     * voting.
     */
    public void startVoting(List<ITest> test) {
        logger.config("Received Start Voting Test");
        isTMA = false;
    }

    /**
     * Stopping the worker also empties its queue, so feedback not yet processed is dropped; the
     * current result then gets a time remaining of 1.0. The method always returns true.
     */
    public boolean endVoting() {
        logger.config("Received End Voting");
        if (useMobiReports) {
            responseFeedbackProcessor.stop();
            synchronized (reportMutex) {
                if (currentQuestionResult != null) {
                    currentQuestionResult.setTimeRemaining(1.0);
                }
            }
        }
        return true;
    }

    /**
     * Pause and resume act on the worker even when reports are disabled; feedback that comes in
     * through processFeedbackEvent while paused still queues and is handled after resume.
     */
    public void pauseVoting() {
        logger.config("Received Pause Voting");
        responseFeedbackProcessor.stop();
    }

    public void resumeVoting() {
        logger.config("Received Resume Voting");
        responseFeedbackProcessor.start();
    }

    /**
     * Ignored when no question is active.
     */
    public void setQuestionTimeRemaining(double timeRemaining) {
        logger.config("Received Time Remaining");
        if (useMobiReports) {
            synchronized (reportMutex) {
                if (currentQuestionResult != null) {
                    currentQuestionResult.setTimeRemaining(timeRemaining);
                }
            }
        }
    }

    /**
     * The preference is enabled on every call, but the device is set up only on the first call
     * after reports were off: a Touch device gets the enable message, and any other device is
     * marked page-ready with a reset.
     */
    public void enableDeviceManagerMobiReports() {
        logger.info("Received Enable Mobi Reports");
        ReportPreferences.enableMobiReportsPreference();

        if (!useMobiReports) {
            useMobiReports = true;

            try {
                if (mobiDevice != null) {
                    synchronized (reportMutex) {
                        if (mobiDevice.getDeviceType().isMobiTouch()) {
                            MobiTouchMessageProcessor.sendEnableReportsOnMobiView(mobiDevice);
                        } else {
                            mobiManager.setReportPageReady(true, true);
                        }
                    }
                    mobiManager.sendReportsAvailable();
                }
                showReport();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Worker that takes queued feedback and applies it to the current question on its own daemon
     * thread; start replaces any running thread, and stop signals the loop, waits briefly and
     * empties the queue.
     */
    private class ResponseFeedbackProcessorThread implements Runnable {

        /**
         * Volatile because the owning thread writes it and the worker loop reads it to know when
         * to exit.
         */
        private volatile boolean processVote = false;
        private Thread dataProcessorThread = null;
        private BlockingQueue<ResponseEventFeedback> objectQueue = new LinkedBlockingQueue<ResponseEventFeedback>();
        private String name;

        public ResponseFeedbackProcessorThread(String threadName) {
            name = threadName;
        }

        /**
         * put on an unbounded LinkedBlockingQueue does not wait for space; an exception is logged
         * and the feedback is lost.
         */
        public void add(ResponseEventFeedback obj) {
            try {
                objectQueue.put(obj);
            } catch (Exception e) {
                logger.log(Level.INFO, "Unexpected exception {0} while adding an object to the queue!", e.getMessage());
            }
        }

        public void clear() {
            logger.config("removing " + objectQueue.size() + " unprocessed response feedbacks from queue.");
            objectQueue.clear();
        }

        /**
         * A running worker is stopped first, so at most one thread from this object drains the
         * queue; the daemon flag keeps the worker from holding the JVM open at shutdown.
         */
        public void start() {
            if (dataProcessorThread != null) {
                stop();
            }
            // create a new thread to process this data
            dataProcessorThread = new Thread(this, name);
            dataProcessorThread.setDaemon(true);
            // start the thread
            processVote = true;
            dataProcessorThread.start();
        }

        /**
         * Waits up to 500 ms for the loop to see the flag and exit, then drops any feedback still
         * queued.
         */
        public void stop() {
            if (dataProcessorThread != null) {
                // shut down data processor thread
                try {
                    processVote = false;
                    dataProcessorThread.join(500);
                    objectQueue.clear();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Interrupted while attempting to shut down ResponseFeedbackProcessorThread with exception {0}", e.getMessage());
                }
                dataProcessorThread = null;
            }
        }

        /**
         * Polls with a 100 ms timeout so the stop flag is checked at least that often even when no
         * feedback arrives; an exception while applying one item is logged, and the loop goes on.
         */
        public void run() {
            while (processVote) {
                try {
                    // timeout of 100 milliseconds
                    ResponseEventFeedback item = objectQueue.poll(100, TimeUnit.MILLISECONDS);
                    if (item != null) {
                        processFeedback(item);
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception occurred when processing response feedback in message queue" + e);
                }
            }
        }
    }
}
