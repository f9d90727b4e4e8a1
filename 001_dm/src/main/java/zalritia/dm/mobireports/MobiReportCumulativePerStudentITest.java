/*
 * Exercises the cumulative-per-student report through the shared MobiReport flow. A helper fills a
 * MobiReportData with one response, seventeen students, one question and one bar-graph entry. Each
 * test builds the report from that data, calls setData, getCurrentScreen, nextPage and
 * previousPage, and checks the layout values the report returns. The second test also builds the
 * report through MobiReportGenerator and requires each layout getter to match the directly built
 * one. Both tests read static fields of MobiReport, so they expect WRITE_DELAY_MS and OFFSET to
 * still hold their starting values.
 */
package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class MobiReportCumulativePerStudentITest extends TestCase
{
    /**
     * The helper appends to these lists instead of replacing them. JUnit 3 creates a fresh
     * instance for each test method, so each test starts with them empty, but calling the helper
     * twice in one test would double every entry.
     */
    private List<StudentResponse> studentResponsesPerQuestion = new ArrayList<StudentResponse>();
    private List<StudentSessionData> studentSessionData = new ArrayList<StudentSessionData>();
    private List<IQuestionData> sessionQuestionsData = new ArrayList<IQuestionData>();
    private List<MCBarGraphData> mcBarGraphData = new ArrayList<MCBarGraphData>();
    private double sessionPercentCorrect = 50.0;
    private String sessionPercentCorrectString = "50%";
    private double currentQuestionPercentCorrect = 80.0;
    private String currentQuestionPercentCorrectString = "80%";
    private int currentQuestionTotalResponses = 30;
    private int currentQuestionIndex = 5;
    private int sessionTotalNumberOfQuestions = 50;
    private int sessionStudentNumber = 32;
    private String questionTimeRemaining = "2.03";

    /**
     * Expected x positions for the layout getters: okX is checked against getPercentX and
     * responseX against getScoreX.
     */
    final int idX = 0;
    final int nameX = 62;
    final int responseX = 157;
    final int okX = 11;

    public MobiReportCumulativePerStudentITest(String methodName)
    {
        super(methodName);
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Builds the input that both tests use. The lists it fills are this instance's own fields, and
     * the setters keep those list objects, so the returned data shares them rather than holding
     * copies.
     */
    private MobiReportData getMobiReportData()
    {
        MobiReportData mobiReportData = new MobiReportData();
        StudentResponse studentResponse = new StudentResponse("1", "studentResponses1", "responseContent", "responseTime", Boolean.valueOf(false));
        studentResponsesPerQuestion.add(studentResponse);
        // Seventeen students; with the six items per page asserted below, paging over them would
        // give pages starting at items 0, 6 and 12.
        studentSessionData.add(new StudentSessionData("01", "Coach", 10, 12, 80.22));
        studentSessionData.add(new StudentSessionData("02", "Carla", 8, 12, 70.11));
        studentSessionData.add(new StudentSessionData("03", "Sam", 7, 12, 60.00));
        studentSessionData.add(new StudentSessionData("04", "Norm", 6, 12, 50.00));
        studentSessionData.add(new StudentSessionData("05", "Cliff", 5, 12, 40.22));
        studentSessionData.add(new StudentSessionData("06", "Joe", 10, 12, 80.22));
        studentSessionData.add(new StudentSessionData("07", "John", 8, 12, 70.11));
        studentSessionData.add(new StudentSessionData("08", "Bob", 7, 12, 60.00));
        studentSessionData.add(new StudentSessionData("09", "Jeff", 6, 12, 50.00));
        studentSessionData.add(new StudentSessionData("10", "Jill", 5, 12, 40.22));
        studentSessionData.add(new StudentSessionData("11", "Marry", 10, 12, 80.22));
        studentSessionData.add(new StudentSessionData("12", "Joan", 8, 12, 70.11));
        studentSessionData.add(new StudentSessionData("13", "Ann", 7, 12, 60.00));
        studentSessionData.add(new StudentSessionData("14", "Beverly", 6, 12, 50.00));
        studentSessionData.add(new StudentSessionData("15", "Will", 5, 12, 40.22));
        studentSessionData.add(new StudentSessionData("16", "Howard", 10, 12, 80.22));
        studentSessionData.add(new StudentSessionData("17", "Robin", 8, 12, 70.11));

        sessionQuestionsData.add(new QuestionData(1, 10, 5, 20.00));
        mcBarGraphData.add(new MCBarGraphData("category", 10, 25.00, Boolean.valueOf(false)));

        mobiReportData.setCurrentQuestionIndex(currentQuestionIndex);
        mobiReportData.setCurrentQuestionPercentCorrect(currentQuestionPercentCorrect);
        mobiReportData.setCurrentQuestionTotalResponses(currentQuestionTotalResponses);
        mobiReportData.setMCBarGraphData(mcBarGraphData);
        mobiReportData.setQuestionTimeRemaining(questionTimeRemaining);
        mobiReportData.setSessionPercentCorrect(sessionPercentCorrect);
        mobiReportData.setSessionQuestionsData(sessionQuestionsData);
        mobiReportData.setSessionStudentNumber(sessionStudentNumber);
        mobiReportData.setSessionTotalNumberOfQuestions(sessionTotalNumberOfQuestions);
        mobiReportData.setStudentResponsesPerQuestion(studentResponsesPerQuestion);
        mobiReportData.setStudentSessionData(studentSessionData);

        return mobiReportData;
    }


    public void testGettersAndSetters()
    {
        MobiReportData data = getMobiReportData();

        MobiReportCumulativePerStudent temp = new MobiReportCumulativePerStudent(data);
        // The public setData(data) calls setData(data, false) under the report's lock: it clears
        // the queued screen lines and reruns processData and generateMobiScreenData without
        // initializeScreen.
        temp.setData(data);

        assertEquals("See that we get back the correct getNumOfNameChars.", 6, temp.getNumOfNameChars());
        // getCurrentScreen packs the queued lines into 32-byte arrays and then empties the queue.
        // Its result, and those of getFooterData and getLineData, are not checked, so these calls
        // only show that they finish without an exception.
        temp.getCurrentScreen();
        temp.getFooterData();
        temp.getLineData();
        // If getCollectionSize reports these seventeen students, nextPage moves currentItemNumber
        // from 0 to 6 (0 + 6 <= last index 16) and previousPage moves it back to 0 (6 - 6 >= 0),
        // so the getters below see the first page again.
        temp.nextPage();
        temp.previousPage();
        assertEquals("See that we get back the correct report type.", MobiReportType.CUMULATIVE_PER_STUDENT_REPORT, temp.getReportType());
        assertEquals("See that we get back the correct getIdX.", idX, temp.getIdX());
        assertEquals("See that we get back the correct getItemPosY.", 25, temp.getItemPosY());
        assertEquals("See that we get back the correct getItemsPerPage.", 6, temp.getItemsPerPage());
        assertEquals("See that we get back the correct getNameX.", nameX, temp.getNameX());
        assertEquals("See that we get back the correct getNextPosY.", 27, temp.getNextPosY());
        assertEquals("See that we get back the correct getPercentX.", okX, temp.getPercentX());
        assertEquals("See that we get back the correct getScoreX.", responseX, temp.getScoreX());
        assertEquals("See that we get back the correct getTotalX.", 40, temp.getTotalX());
        assertEquals("See that we get back the correct getTotalY.", 185, temp.getTotalY());
        // WRITE_DELAY_MS is a public static volatile field that starts at 10, so this check fails
        // if other code in the same JVM has changed it.
        assertEquals("See that we get back the correct getWriteDelayMS.", 10, temp.getWriteDelayMS());

    }

    public void testReportGenerator()
    {
        MobiReportData data = getMobiReportData();

        MobiReportCumulativePerStudent temp = new MobiReportCumulativePerStudent(data);
        temp.setData(data);

        MobiReportGenerator reportGenerator = new MobiReportGenerator();
        // With the static defaults, OFFSET equals KWIK_OFFSET (0) and not TOUCH_OFFSET (0x55), so
        // createCumulativePerStudent takes its non-touch branch and returns the
        // MobiReportCumulativePerStudent that this cast needs.
        MobiReportCumulativePerStudent generatedTemp = (MobiReportCumulativePerStudent)reportGenerator.createCumulativePerStudent(data);

        assertEquals("See that we get back the correct report type.", MobiReportType.CUMULATIVE_PER_STUDENT_REPORT, generatedTemp.getReportType());
        // These checks compare against the directly built report instead of fixed numbers, so they
        // show only that the factory gives the same layout, not what that layout is.
        assertEquals("See that we get back the correct getIdX.", temp.getIdX(), generatedTemp.getIdX());
        assertEquals("See that we get back the correct getItemPosY.", temp.getItemPosY(), generatedTemp.getItemPosY());
        assertEquals("See that we get back the correct getItemsPerPage.", temp.getItemsPerPage(), generatedTemp.getItemsPerPage());
        assertEquals("See that we get back the correct getNameX.", temp.getNameX(), generatedTemp.getNameX());
        assertEquals("See that we get back the correct getNextPosY.", temp.getNextPosY(), generatedTemp.getNextPosY());
        assertEquals("See that we get back the correct getPercentX.", temp.getPercentX(), generatedTemp.getPercentX());
        assertEquals("See that we get back the correct getScoreX.", temp.getScoreX(), generatedTemp.getScoreX());
        assertEquals("See that we get back the correct getTotalX.", temp.getTotalX(), generatedTemp.getTotalX());
        assertEquals("See that we get back the correct getTotalY.", temp.getTotalY(), generatedTemp.getTotalY());
        assertEquals("See that we get back the correct getWriteDelayMS.", temp.getWriteDelayMS(), generatedTemp.getWriteDelayMS());
    }
}
