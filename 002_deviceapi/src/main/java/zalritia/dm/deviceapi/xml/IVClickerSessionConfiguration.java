package zalritia.dm.deviceapi.xml;

import java.util.Calendar;
import java.util.List;

/**
 * Configuration for a remote clicker session: course, teacher, session name, delivery mode, end
 * time, server login and URL, and the tests to run. Only self-paced mode, course name, tests and
 * the two answer-display flags can be set through this interface; everything else is read-only
 * here.
 */
public interface IVClickerSessionConfiguration
{
    public void setSelfPacedMode(boolean selfPaced);
    public boolean getSelfPacedMode();
    public void setCourseName(String courseName);
    public String getCourseName();
    public String getTeacherName();
    public String getUniqueSessionName();
    public DeliveryMode getAssessmentDeliveryMode();
    public Calendar getEndTime();
    public boolean allowRemoteSession();
    public String getUsername();
    public String getPassword();
    public String getServerURL();
    public void setTests(List<ITest> tests);
    public List<ITest> getTests();
    public boolean showCorrectAnswers();
    public void setShowCorrectAnswers( boolean showCorrectAnswers );
    public boolean showAnswerDistributions();
    public void setShowAnswerDistributions( boolean showAnswerDistributions );
}
