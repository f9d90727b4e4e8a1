/*
 * Holds one snapshot of session and current-question results for the reports to read: four lists
 * (student responses, per-student session figures, per-question data, bar-graph entries) plus
 * scalar figures, each set and read through plain accessors. The two percentages can also be read
 * back as rounded whole-number strings. equals and hashCode cover every field and compare the
 * lists with List.equals. toString writes each field and each list element on its own
 * CRLF-terminated line.
 */
package zalritia.dm.mobireports;

import java.math.BigDecimal;
import java.util.List;

public class MobiReportData implements IMobiReportData
{
    /**
     * All fields start as null or zero. The setters store the caller's list objects themselves, so
     * later changes to those lists show up here and in any report that holds this object.
     */
    private List<StudentResponse> studentResponsesPerQuestion;
    private List<StudentSessionData> studentSessionData;
    private List<IQuestionData> sessionQuestionsData;
    private List<MCBarGraphData> MCBarGraphData;
    private double sessionPercentCorrect;
    private double currentQuestionPercentCorrect;
    private int currentQuestionTotalResponses;
    private int currentQuestionIndex;
    private int sessionTotalNumberOfQuestions;
    private int sessionStudentNumber;
    private String questionTimeRemaining;

    public MobiReportData()
    {
    }

    public int getSessionStudentNumber()
    {
        return sessionStudentNumber;
    }

    public void setSessionStudentNumber(int sessionStudentNumber)
    {
        this.sessionStudentNumber = sessionStudentNumber;
    }

    public List<MCBarGraphData> getMCBarGraphData()
    {
        return MCBarGraphData;
    }

    public void setMCBarGraphData(List<MCBarGraphData> MCBarGraphData)
    {
        this.MCBarGraphData = MCBarGraphData;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it also changes this
     * object's equals and hashCode results.
     */
    public List<StudentResponse> getStudentResponsesPerQuestion()
    {
        return studentResponsesPerQuestion;
    }

    public void setStudentResponsesPerQuestion(List<StudentResponse> studentResponsesPerQuestion)
    {
        this.studentResponsesPerQuestion = studentResponsesPerQuestion;
    }

    public List<StudentSessionData> getStudentSessionData()
    {
        return studentSessionData;
    }

    public void setStudentSessionData(List<StudentSessionData> studentSessionData)
    {
        this.studentSessionData = studentSessionData;
    }

    public List<IQuestionData> getSessionQuestionsData()
    {
        return sessionQuestionsData;
    }

    public void setSessionQuestionsData(List<IQuestionData> sessionQuestionsData)
    {
        this.sessionQuestionsData = sessionQuestionsData;
    }

    public double getSessionPercentCorrect()
    {
        return sessionPercentCorrect;
    }

    public String getSessionPercentCorrectStr()
    {
        // new BigDecimal(double) takes the exact binary value, then setScale(0, ROUND_HALF_EVEN)
        // rounds it to a whole number, sending ties to the even neighbour: 80.22 gives "80%", 50.5
        // gives "50%" and 51.5 gives "52%".
        BigDecimal bigDecimal = new BigDecimal(sessionPercentCorrect).setScale(0, BigDecimal.ROUND_HALF_EVEN);
        return bigDecimal.intValue() + "%";
    }

    public void setSessionPercentCorrect(double sessionPercentCorrect)
    {
        this.sessionPercentCorrect = sessionPercentCorrect;
    }

    public double getCurrentQuestionPercentCorrect()
    {
        return currentQuestionPercentCorrect;
    }

    public String getCurrentQuestionPercentCorrectStr()
    {
        // Rounds the same way as getSessionPercentCorrectStr; for example, 80.0 gives "80%".
        BigDecimal bigDecimal = new BigDecimal(currentQuestionPercentCorrect).setScale(0, BigDecimal.ROUND_HALF_EVEN);
        return bigDecimal.intValue() + "%";
    }

    public void setCurrentQuestionPercentCorrect(double currentQuestionPercentCorrect)
    {
        this.currentQuestionPercentCorrect = currentQuestionPercentCorrect;
    }

    public int getCurrentQuestionTotalResponses()
    {
        return currentQuestionTotalResponses;
    }

    public void setCurrentQuestionTotalResponses(int currentQuestionTotalResponses)
    {
        this.currentQuestionTotalResponses = currentQuestionTotalResponses;
    }

    public int getCurrentQuestionIndex()
    {
        return currentQuestionIndex;
    }

    public void setCurrentQuestionIndex(int currentQuestionIndex)
    {
        this.currentQuestionIndex = currentQuestionIndex;
    }

    public int getSessionTotalNumberOfQuestions()
    {
        return sessionTotalNumberOfQuestions;
    }

    public void setSessionTotalNumberOfQuestions(int sessionTotalNumberOfQuestions)
    {
        this.sessionTotalNumberOfQuestions = sessionTotalNumberOfQuestions;
    }

    public String getQuestionTimeRemaining()
    {
        return questionTimeRemaining;
    }

    public void setQuestionTimeRemaining(String questionTimeRemaining)
    {
        this.questionTimeRemaining = questionTimeRemaining;
    }

    /**
     * All four lists must be set before this is called, because each for-each loop dereferences
     * its list. An empty list leaves only its name line.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("currentQuestionIndex=").append(currentQuestionIndex).append("\r\n");
        builder.append("sessionPercentCorrect=").append(sessionPercentCorrect).append("\r\n");
        builder.append("currentQuestionPercentCorrect=").append(currentQuestionPercentCorrect).append("\r\n");
        builder.append("currentQuestionTotalResponses=").append(currentQuestionTotalResponses).append("\r\n");
        builder.append("sessionTotalNumberOfQuestions=").append(sessionTotalNumberOfQuestions).append("\r\n");
        builder.append("sessionStudentNumber=").append(sessionStudentNumber).append("\r\n");
        builder.append("questionTimeRemaining=").append(questionTimeRemaining).append("\r\n");
        builder.append("studentResponsesPerQuestion=").append("\r\n");
        for (StudentResponse studentResponse : studentResponsesPerQuestion)
        {
            builder.append(studentResponse).append("\r\n");
        }
        builder.append("\r\n").append("studentSessionData=").append("\r\n");
        for (StudentSessionData data : studentSessionData)
        {
            builder.append(data).append("\r\n");
        }
        builder.append("\r\n").append("sessionQuestionsData=").append("\r\n");
        for (IQuestionData IQuestionData : sessionQuestionsData)
        {
            builder.append(IQuestionData).append("\r\n");
        }
        builder.append("\r\n").append("MCBarGraphData=").append("\r\n");
        // Here the MCBarGraphData before the variable name is the element type, and the one after
        // the colon is the field, because Java reads the name by context.
        for (MCBarGraphData mcBarGraphData : MCBarGraphData)
        {
            builder.append(mcBarGraphData).append("\r\n");
        }

        return builder.toString();
    }

    public boolean equals(Object o)
    {
        boolean basicMemberEquals;
        // The scalars are checked first and joined with &&, so a null, an object of another class,
        // a mismatched number or a different time string stops the check before the lists are
        // touched. The doubles are compared with ==, so 0.0 and -0.0 count as equal.
        basicMemberEquals = o != null &&
                o instanceof MobiReportData &&
                this.currentQuestionIndex == ((MobiReportData)o).currentQuestionIndex &&
                this.sessionPercentCorrect == ((MobiReportData)o).sessionPercentCorrect &&
                this.currentQuestionPercentCorrect == ((MobiReportData)o).currentQuestionPercentCorrect &&
                this.currentQuestionTotalResponses == ((MobiReportData)o).currentQuestionTotalResponses &&
                this.sessionTotalNumberOfQuestions == ((MobiReportData)o).sessionTotalNumberOfQuestions &&
                this.sessionStudentNumber == ((MobiReportData)o).sessionStudentNumber &&
                (this.questionTimeRemaining == null
                        ? ((MobiReportData)o).questionTimeRemaining == null
                        : this.questionTimeRemaining.equals(((MobiReportData)o).questionTimeRemaining));

        // These lists can be tricky, so go get the extra help to see if they are the same:
        boolean listsAreEqual = false;
        // The four lists are compared one after another, and the chain stops at the first unequal
        // pair, which leaves listsAreEqual false.
        if (basicMemberEquals)
        {
            listsAreEqual = compareLists(this.studentResponsesPerQuestion, ((MobiReportData)o).getStudentResponsesPerQuestion());

            // If they were equal so far, keep going:
            if (listsAreEqual)
            {
                listsAreEqual = compareLists(this.studentSessionData, ((MobiReportData)o).getStudentSessionData());
                if (listsAreEqual)
                {
                    listsAreEqual = compareLists(this.sessionQuestionsData, ((MobiReportData)o).getSessionQuestionsData());
                    if (listsAreEqual)
                    {
                        listsAreEqual = compareLists(this.MCBarGraphData, ((MobiReportData)o).getMCBarGraphData());
                    }
                }
            }
        }

        return basicMemberEquals && listsAreEqual;
    }

    /**
     * Combines every field that equals checks, multiplying by 31 at each step, so objects that are
     * equal under equals get the same hash.
     */
    public int hashCode()
    {
        int result = (studentResponsesPerQuestion != null ? studentResponsesPerQuestion.hashCode() : 0);
        result = 31 * result + (studentSessionData != null ? studentSessionData.hashCode() : 0);
        result = 31 * result + (sessionQuestionsData != null ? sessionQuestionsData.hashCode() : 0);
        result = 31 * result + (MCBarGraphData != null ? MCBarGraphData.hashCode() : 0);
        long temp;
        // Both +0.0 and -0.0 compare equal to +0.0d here and hash as 0L, which matches equals
        // treating them as the same value. Any other value folds its 64 bits into an int by XORing
        // the high and low halves.
        temp = sessionPercentCorrect != +0.0d ? Double.doubleToLongBits(sessionPercentCorrect) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        temp = currentQuestionPercentCorrect != +0.0d ? Double.doubleToLongBits(currentQuestionPercentCorrect) : 0L;
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        result = 31 * result + currentQuestionTotalResponses;
        result = 31 * result + currentQuestionIndex;
        result = 31 * result + sessionTotalNumberOfQuestions;
        result = 31 * result + sessionStudentNumber;
        result = 31 * result + (questionTimeRemaining != null ? questionTimeRemaining.hashCode() : 0);
        return result;
    }

    // Two lists are equal if both are null, or both are non-null and equal.
    private boolean compareLists(List one, List two)
    {
        boolean listsAreEqual = false;
        if ((one == null && two == null))
        {
            listsAreEqual = true;
        }
        // They are not both null, but one is null, so they are not equal:
        else if ((one == null && two != null) ||
                 (one != null && two == null))
        {
            listsAreEqual = false;
        }
        else
        {
            // List.equals requires the same size and pairwise equal elements in the same order, so
            // the same students listed in a different order make the objects unequal. Element
            // equality depends on each element class's own equals.
            listsAreEqual = one.equals(two);
        }

        return listsAreEqual;  
    }
}
