/*
 * Carries the report inputs from the application into the report code: session-wide figures,
 * current-question figures, per-student and per-question lists and the remaining time.
 * MobiManager.showReport passes one instance either to a generator create method or to setData on
 * the report it already holds, so each report reads whatever these getters return at that moment.
 */
package zalritia.dm.mobireports;

import java.util.List;

/**
 * 
 * Interface: IMobiReportData
 * The interface to pass data to KwikServiceManager from main MobiTouch Code
 *
 */
public interface IMobiReportData {
	public int getSessionStudentNumber();
	public void setSessionStudentNumber(int sessionStudentNumber);
	
	public List<MCBarGraphData> getMCBarGraphData();
	public void setMCBarGraphData(List<MCBarGraphData> mcBarGraphData);
	public List<StudentResponse> getStudentResponsesPerQuestion();
	public void setStudentResponsesPerQuestion(List<StudentResponse> studentResponsesPerQuestion);
	public List<StudentSessionData> getStudentSessionData();
	public void setStudentSessionData(List<StudentSessionData> studentSessionData);
	public List<IQuestionData> getSessionQuestionsData();
	public void setSessionQuestionsData(List<IQuestionData> sessionQuestionsData);
	/**
	 * Percent correct is offered both as a double and as a ready-formatted string; nothing here
	 * ties the two together, so a setter call changes only what the implementation derives from
	 * it.
	 */
	public double getSessionPercentCorrect();
	public String getSessionPercentCorrectStr();
	public void setSessionPercentCorrect(double sessionPercentCorrect);
	public double getCurrentQuestionPercentCorrect();
	public String getCurrentQuestionPercentCorrectStr();
	public void setCurrentQuestionPercentCorrect(double currentQuestionPercentCorrect);
	public int getCurrentQuestionTotalResponses();
	public void setCurrentQuestionTotalResponses(int currentQuestionTotalResponses);
	/**
	 * The current question index and total question count are separate values, so a report can
	 * show position such as question 3 of 10.
	 */
	public int getCurrentQuestionIndex();
	public void setCurrentQuestionIndex(int currentQuestionIndex);
	public int getSessionTotalNumberOfQuestions();
	public void setSessionTotalNumberOfQuestions(int sessionTotalNumberOfQuestions);
	/**
	 * The time remaining is kept as a string, so any formatting is done before it reaches the
	 * reports.
	 */
	public String getQuestionTimeRemaining();
	public void setQuestionTimeRemaining(String questionTimeRemaining);
}
