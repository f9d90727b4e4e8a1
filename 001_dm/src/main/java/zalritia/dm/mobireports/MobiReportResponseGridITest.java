/*
 * Exercises the response-grid report with a fixed set of seventeen student responses plus one
 * entry in each other data list. A helper packs these into a report data object, then each test
 * builds a report from it and checks the layout getters. The first test also drives screen output
 * and paging. The second checks that a grid made by the report generator matches one built
 * directly.
 */
package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * JUnit 3 style test; each test method runs on a fresh instance, so the list fields below start
 * empty for every test.
 */
public class MobiReportResponseGridITest extends TestCase {
    
    /**
     * getMobiReportData appends to these lists rather than replacing them, so calling it twice in
     * one test would double their contents.
     */
    private List<StudentResponse> studentResponsesPerQuestion = new ArrayList<StudentResponse>();
    private List<StudentSessionData> studentSessionData = new ArrayList<StudentSessionData>();
    /** A list of QuestionData - each IQuestionData represents a single question in the poll **/ 
    private List<IQuestionData> sessionQuestionsData = new ArrayList<IQuestionData>();
    private List<MCBarGraphData> mcBarGraphData = new ArrayList<MCBarGraphData>();
   
    /**
     * Passed to the data object through its setters; the String fields beside them are not set on
     * it.
     */
    private double sessionPercentCorrect = 50;
   
    /** The overall percent correct for the current session. **/
    private String sessionPercentCorrectString = "50%";

    /** The percent of responses correct for the current question. */
    private double currentQuestionPercentCorrect = 80;
   
    /** The percent correct for the current question. **/
    private String currentQuestionPercentCorrectString = "80%";
   
    /** The number of responses to the current question. */
    private int currentQuestionTotalResponses = 30;

    /** The current question index, defaults to 0 if no polls have started. **/  
    private int currentQuestionIndex = 5;

    /** The total number of questions in the current session - 0 if no session is active. **/
    private int sessionTotalNumberOfQuestions = 50;

    /** The total number of students in the current session - 0 if no session is active.  **/
    private int sessionStudentNumber = 32;
   
    private String questionTimeRemaining = "2.03";
   
   
    public MobiReportResponseGridITest(String name) { 
        super(name);
    }
   
    @Override 
    public void setUp() throws Exception { 
        super.setUp(); 
    }

    @Override 
    public void tearDown() throws Exception { 
        super.tearDown(); 
    }
       
    /**
     * Fills the instance lists and hands them, with the scalar fields, to a new data object; the
     * grid itself only reads the student responses list, which its processData sorts in place.
     */
    private MobiReportData getMobiReportData(){
        
        MobiReportData data = new MobiReportData();
      
       // Seventeen responses are two more than one 15-cell page (3 rows of 5), so the second page
       // holds two filled cells and thirteen blank ones.
       studentResponsesPerQuestion.add(new StudentResponse("01", "Coach","Red", "1:01",true));
       studentResponsesPerQuestion.add(new StudentResponse("02","Carla","Blue", "1:02",false));
       studentResponsesPerQuestion.add(new StudentResponse("03", "Sam", "Green", "1:03",true));
       studentResponsesPerQuestion.add(new StudentResponse("04", "Norm", "", "1:04",false));
       studentResponsesPerQuestion.add(new StudentResponse("05", "Cliff", "White", "1:05",true));
       studentResponsesPerQuestion.add(new StudentResponse("06", "Joe", "Purple", "1:05",true));
       studentResponsesPerQuestion.add(new StudentResponse("07", "John", "Green", "1:03",true));
       studentResponsesPerQuestion.add(new StudentResponse("08", "Bob", null, "1:11",false));
       studentResponsesPerQuestion.add(new StudentResponse("09", "Jeff", "Red", "1:12",false));
       studentResponsesPerQuestion.add(new StudentResponse("10", "Jill", "White", "1:09",true));
       studentResponsesPerQuestion.add(new StudentResponse("11", "Marry", "Black", "1:02",false));
       studentResponsesPerQuestion.add(new StudentResponse("12", "Joan", "Green", "1:25",false));
       studentResponsesPerQuestion.add(new StudentResponse("13","Ann", "Pink", "1:11",true));
       studentResponsesPerQuestion.add(new StudentResponse("14", "Beverly", "Gray", "1:04",true));
       studentResponsesPerQuestion.add(new StudentResponse("15", "Will", "", "1:02",false));
       studentResponsesPerQuestion.add(new StudentResponse("16", "Howard", "Black", "1:08",false));
       // The processData comparator parses ids with Integer.parseInt, so "00171" compares as 171
       // and sorts after "16", whereas a text compare would place it before "01".
       studentResponsesPerQuestion.add(new StudentResponse("00171", "Robin", "White", "1:23",false));
        
        studentSessionData.add(new StudentSessionData("1", "studentSessionData1", -1,-1,-1));
        
        sessionQuestionsData.add(new QuestionData(1, 10, 5, 20));
         
        mcBarGraphData.add(new MCBarGraphData("category", 10, 25, false));     
        
        data.setCurrentQuestionIndex(currentQuestionIndex);
        data.setCurrentQuestionPercentCorrect(currentQuestionPercentCorrect);
        data.setCurrentQuestionTotalResponses(currentQuestionTotalResponses);
        data.setMCBarGraphData(mcBarGraphData);
        data.setQuestionTimeRemaining(questionTimeRemaining);
        data.setSessionPercentCorrect(sessionPercentCorrect);
        data.setSessionQuestionsData(sessionQuestionsData);
        data.setSessionStudentNumber(sessionStudentNumber);
        data.setSessionTotalNumberOfQuestions(sessionTotalNumberOfQuestions);
        data.setStudentResponsesPerQuestion(studentResponsesPerQuestion);
        data.setStudentSessionData(studentSessionData);
           
        return data;
    }           
          
    /**
     * Test getter and setters.
     */
    public void testGettersAndSetters() {
          
        // Any Exception, including one thrown while the constructor processes the data, becomes a
        // plain fail message without its stack trace; assertion failures are not Exceptions and
        // pass through unchanged.
        try {

            MobiReportData data = getMobiReportData();
            
            // Call the constructor of the report which processes the data.
            MobiReportResponseGrid report = new MobiReportResponseGrid(data);

            // Call the setData method
            report.setData(data);  
            
            // get the current screen
            report.getCurrentScreen();
            
            // Paging across the two pages is only checked not to throw; the screens it produces
            // are not inspected.
            report.nextPage();
            report.previousPage();
            
            // The constructor has already processed the data and built the first screen lines
            // under the lock, and getCurrentScreen above flushed them.
            assertEquals("See that we get back the correct report type.", MobiReportType.RESPONSE_GRID_REPORT, report.getReportType());
              
            assertEquals("See that we get back the correct getItemsPerRow.", 5, report.getItemsPerRow());
            assertEquals("See that we get back the correct getItemsPerColumn.", 3, report.getItemsPerColumn());
            // The expected 15 is the product of the 3 items per column and 5 items per row checked
            // on the two lines above.
            assertEquals("See that we get back the correct getItemsPerPage.", 15, report.getItemsPerPage());
            assertEquals("See that we get back the correct getMarkOffsetX.", 33, report.getMarkOffsetX());
            assertEquals("See that we get back the correct getStartX.", 15, report.getStartX());
            assertEquals("See that we get back the correct getStartY.", 0, report.getStartY());
            // The expected 10 is the value this test requires from the write delay getter.
            assertEquals("See that we get back the correct getWriteDelayMS.", 10, report.getWriteDelayMS());

        } catch (Exception e) {
            fail("Exception thrown during test.");
        }
    }

    /**
     * Test report generator.
     */
    public void testReportGenerator() {
          
        try {

            // Built independently of the generator so the two grids can be compared getter by
            // getter below.
            MobiReportData data = getMobiReportData();
            
            // Call the constructor of the report which processes the data.
            MobiReportResponseGrid report = new MobiReportResponseGrid(data);

            // Call the setData method
            report.setData(data);  
            
            MobiReportGenerator reportGenerator = new MobiReportGenerator();
            // If the generator returned a different report type, the cast would throw
            // ClassCastException and the catch below would turn it into a failure.
            MobiReportResponseGrid reportGeneratorResponseGrid = (MobiReportResponseGrid) reportGenerator.createResponseGrid(data);
            
            // These comparisons cover only constants and fixed getters, so they hold whatever data
            // each grid was given.
            assertEquals("See that we get back the correct report type.",  MobiReportType.RESPONSE_GRID_REPORT, reportGeneratorResponseGrid.getReportType());
            assertEquals("See that we get back the correct getItemsPerRow.", report.getItemsPerRow(), reportGeneratorResponseGrid.getItemsPerRow());
            assertEquals("See that we get back the correct getItemsPerColumn.", report.getItemsPerColumn(), reportGeneratorResponseGrid.getItemsPerColumn());
            assertEquals("See that we get back the correct getItemsPerPage.", report.getItemsPerPage(), reportGeneratorResponseGrid.getItemsPerPage());
            assertEquals("See that we get back the correct getMarkOffsetX.", report.getMarkOffsetX(), reportGeneratorResponseGrid.getMarkOffsetX());
            assertEquals("See that we get back the correct getStartX.", report.getStartX(), reportGeneratorResponseGrid.getStartX());
            assertEquals("See that we get back the correct getStartY.", report.getStartY(), reportGeneratorResponseGrid.getStartY());
            assertEquals("See that we get back the correct getWriteDelayMS.", report.getWriteDelayMS(), reportGeneratorResponseGrid.getWriteDelayMS());

        } catch (Exception e) {
            // Same handling as the first test: an exception from either construction path ends the
            // test here.
            fail("Exception thrown during test.");
        }
    }
}
