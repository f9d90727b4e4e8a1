/*
 * Tests the session summary report with JUnit 3. One test calls the public methods and checks the
 * fixed layout numbers, and the other checks that the summary from MobiReportGenerator reports the
 * same layout as one built directly. getMobiReportData fills a MobiReportData with a fixed
 * fixture: one student response, one student, seventeen question records and one bar graph entry,
 * plus question index 5 of 50, and 30 responses from 32 students. Any exception ends a test
 * through fail.
 */
package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class MobiReportSessionSummaryITest extends TestCase {

	/**
	 * Fixture lists are instance fields that getMobiReportData appends to, so each call adds more
	 * entries. JUnit 3 builds a fresh instance per test method, so each test starts with empty
	 * lists.
	 */
	private List<StudentResponse> studentResponsesPerQuestion = new ArrayList<StudentResponse>();
	private List<StudentSessionData> studentSessionData = new ArrayList<StudentSessionData>();
	private List<IQuestionData> sessionQuestionsData = new ArrayList<IQuestionData>();
	private List<MCBarGraphData> mcBarGraphData = new ArrayList<MCBarGraphData>();
	/**
	 * Scalar fixture values; through the summary they render as "5  ", "50 ", "30  ", "32  " and
	 * "2.03" padded to eight bytes.
	 */
	private double sessionPercentCorrect = 50.00d;
	private String sessionPercentCorrectString = "50%";
	private double currentQuestionPercentCorrect = 80.00d;
	private String currentQuestionPercentCorrectString = "80%";
	private int currentQuestionTotalResponses = 30;
	private int currentQuestionIndex = 5;
	private int sessionTotalNumberOfQuestions = 50;
	private int sessionStudentNumber = 32;
	private String questionTimeRemaining = "2.03";
	
	/**
	 * The name argument is what JUnit 3's TestCase uses to pick the test method to run.
	 */
	public MobiReportSessionSummaryITest(String name) {
		super(name);
	}

	/**
	 * setUp and tearDown only defer to TestCase; each test builds its own fixture.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Builds the report data from the fields above, storing each list and value through its setter
	 * before returning it.
	 */
	private MobiReportData getMobiReportData(){
		MobiReportData mobiReportData = new MobiReportData();
						
		//setup quiz data
		studentResponsesPerQuestion.add(new StudentResponse("1", "studentResponses1", "responseContent", "responseTime", false));
		
		studentSessionData.add(new StudentSessionData("1", "studentSessionData1", -1, -1, -1.0d));
		
		sessionQuestionsData.add(new QuestionData(1, 6, 4, 40.00d));
		sessionQuestionsData.add(new QuestionData(2, 5, 5, 50.00d));
		sessionQuestionsData.add(new QuestionData(3, 2, 8, 20.00d));
		sessionQuestionsData.add(new QuestionData(4, 3, 7, 30.00d));
		sessionQuestionsData.add(new QuestionData(5, 5, 5, 50.00d));
		sessionQuestionsData.add(new QuestionData(6, 6, 4, 40.00d));		
		sessionQuestionsData.add(new QuestionData(7, 5, 5, 50.00d));
		sessionQuestionsData.add(new QuestionData(8, 2, 8, 20.00d));
		sessionQuestionsData.add(new QuestionData(9, 3, 7, 30.00d));
		sessionQuestionsData.add(new QuestionData(10, 5, 5, 50.00d));
		sessionQuestionsData.add(new QuestionData(11, 5, 5, 50.00d));
		sessionQuestionsData.add(new QuestionData(12, 6, 4, 40.00d));
		sessionQuestionsData.add(new QuestionData(13, 5, 5, 50.00d));
		sessionQuestionsData.add(new QuestionData(14, 2, 8, 20.00d));
		sessionQuestionsData.add(new QuestionData(15, 3, 7, 30.00d));
		sessionQuestionsData.add(new QuestionData(16, 5, 5, 50.00d));
		sessionQuestionsData.add(new QuestionData(17, 6, 4, 40.00d));
		
		mcBarGraphData.add(new MCBarGraphData("category", 10, 25.00d, false));
		
		//write quiz data to mobi report data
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
	
	/**
	 * Construction already ran a full pass, so getCurrentScreen drains that first screen, and the
	 * page calls only have to finish without throwing. getWriteDelayMS is not defined in the
	 * summary class, so the expected 10 comes from MobiReport.
	 */
	public void testGettersAndSetters(){
		// Only exceptions are caught; a JUnit 3 assertion failure is an Error, so it passes
		// through with its own message.
		try{
			//setup base report data
			MobiReportData mobiReportData = getMobiReportData();
			
			//use base report data to create base new screen of summary report
			MobiReportSessionSummary comparedSummary = new MobiReportSessionSummary(mobiReportData);
			comparedSummary.setData(mobiReportData);
			comparedSummary.getCurrentScreen();
			comparedSummary.nextPage();
			comparedSummary.previousPage();
			
			assertEquals("See that we get back the correct report type.", MobiReportType.SESSION_SUMMARY_REPORT, comparedSummary.getReportType());
			assertEquals("See that we get back the correct getPercentY.", 110, comparedSummary.getPercentY());
			assertEquals("See that we get back the correct getPosX.", 140, comparedSummary.getPosX());
			assertEquals("See that we get back the correct getPos2X.", 240, comparedSummary.getPos2X());
			assertEquals("See that we get back the correct getQuestionY.", 0, comparedSummary.getQuestionY());
			assertEquals("See that we get back the correct getResponsesY.", 65, comparedSummary.getResponsesY());
			assertEquals("See that we get back the correct getTimeY.", 175, comparedSummary.getTimeY());
			assertEquals("See that we get back the correct getWriteDelayMS.", 10, comparedSummary.getWriteDelayMS());
			
		}catch(Exception e){
			fail("Exception thrown during test.");
		}
	}
	
	/**
	 * Builds one summary directly and one through createSessionSummaryReport, then compares their
	 * report type and layout getters.
	 */
	public void testReportGenerator(){
		try{
			//setup base report data
			MobiReportData mobiReportData = getMobiReportData();
			
			//use base report data to create base new screen of summary report
			MobiReportSessionSummary summary = new MobiReportSessionSummary(mobiReportData);
			summary.setData(mobiReportData);
			
			//get new report using generator
			MobiReportGenerator generator = new MobiReportGenerator();
			// If the generator returns some other report class, this cast throws
			// ClassCastException, which ends the test through fail.
			MobiReportSessionSummary comparedSummary = (MobiReportSessionSummary)generator.createSessionSummaryReport(mobiReportData);

			//compare newly generated report and created report
			assertEquals("See that we get back the correct report type.", MobiReportType.SESSION_SUMMARY_REPORT, comparedSummary.getReportType());
			assertEquals("See that we get back the correct getPercentY.", summary.getPercentY(), comparedSummary.getPercentY());
			assertEquals("See that we get back the correct getPosX.", summary.getPosX(), comparedSummary.getPosX());
			assertEquals("See that we get back the correct getPos2X.", summary.getPos2X(), comparedSummary.getPos2X());
			assertEquals("See that we get back the correct getQuestionY.", summary.getQuestionY(), comparedSummary.getQuestionY());
			assertEquals("See that we get back the correct getResponsesY.", summary.getResponsesY(), comparedSummary.getResponsesY());
			assertEquals("See that we get back the correct getTimeY.", summary.getTimeY(), comparedSummary.getTimeY());
			assertEquals("See that we get back the correct getWriteDelayMS.", summary.getWriteDelayMS(), comparedSummary.getWriteDelayMS());
			
		}catch(Exception e){
			fail("Exception thrown during test.");
		}
	}
}
