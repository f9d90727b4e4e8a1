/*
 * Holds the settings of one clicker session: pacing, course and teacher names, delivery mode, end
 * time, remote-server credentials, answer-display flags and a list of tests. Simple XML
 * annotations map these settings onto a vclicker-config element, with the tests as a nested list
 * and every other field as an optional attribute. The no-argument constructor serves
 * deserialization. Field initializers supply the values left in place when an attribute is absent:
 * session name "default", both show flags true, end time 0 and an empty test list. The copy
 * constructor reads everything through the interface and rebuilds each test as a Test. equals and
 * hashCode agree on nine fields and leave out the course name, the tests and both show flags.
 */
package zalritia.dm.deviceapi.xml;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * VClickerSessionConfiguration describes the session. It is an Xml Decorator that is persisted
 * with simple framework annotations.
 */
@Root(name = "vclicker-config")
public class VClickerSessionConfiguration implements IVClickerSessionConfiguration {

  /**
   * Initialised here so that an object built with the no-argument constructor, or read without a
   * tests element, still returns a non-null list from getTests.
   */
  @ElementList(name = "tests", required = false)
  private List<ITest>  tests                       = new ArrayList<ITest>();

  @Attribute(name = "selfPaced", required = false)
  private boolean      selfPacedMode;
  @Attribute(name = "course", required = false)
  private String       courseName;
  @Attribute(name = "session", required = false)
  private String       uniqueSessionName          = "default";
  @Attribute(name = "mode", required = false)
  private DeliveryMode assesmentDeliveryMode;
  /**
   * Kept as epoch milliseconds, so the default of 0 is the epoch instant; getEndTime wraps it in a
   * Calendar and the copy constructor unwraps one.
   */
  @Attribute(name = "endTime", required = false)
  private long         endTimeInMilliseconds;
  @Attribute(name = "allowRemoteSession", required = false)
  private boolean      allowRemoteSession;
  @Attribute(name = "user", required = false)
  private String       userName;
  @Attribute(name = "password", required = false)
  private String       password;
  @Attribute(name = "url", required = false)
  private String       remoteServerURL;
  @Attribute(name = "teacher", required = false)
  private String       teacherName;
  @Attribute(name = "shouldShowCorrectAnswers", required = false)
  private boolean      shouldShowCorrectAnswers   = true;
  @Attribute(name = "shouldShowAnswerDistributions", required = false)
  private boolean      shouldShowAnswerDistributions = true;

  /**
   * Copy constructor
   * 
   * @param config the configuration to copy
   */
  @SuppressWarnings("unused")
  public VClickerSessionConfiguration(final IVClickerSessionConfiguration config) {
    // Every value is read through the interface, so the source may be any implementation. Its
    // getEndTime and getTests must not return null, because both results are dereferenced.
    this.selfPacedMode = config.getSelfPacedMode();
    this.courseName = config.getCourseName();
    this.teacherName = config.getTeacherName();
    this.uniqueSessionName = config.getUniqueSessionName();
    this.assesmentDeliveryMode = config.getAssessmentDeliveryMode();
    this.endTimeInMilliseconds = config.getEndTime().getTimeInMillis();
    this.allowRemoteSession = config.allowRemoteSession();
    this.userName = config.getUsername();
    this.password = config.getPassword();
    this.remoteServerURL = config.getServerURL();
    // A fresh list, so the copy never shares the source's list; with an empty source list the
    // copy's list stays empty.
    this.tests = new ArrayList<ITest>();
    this.shouldShowCorrectAnswers = config.showCorrectAnswers();
    this.shouldShowAnswerDistributions = config.showAnswerDistributions();
    // getTests is called again on every pass, and each entry is wrapped in a new Test rather than
    // added as the same reference.
    for (int i = 0; i < config.getTests().size(); i++) {
      tests.add(new Test(config.getTests().get(i)));
    }
  }

  /**
   * This constructor is provided for use by the framework.
   */

  public VClickerSessionConfiguration() {
  }

  @Override
  public void setSelfPacedMode(boolean answeringAlone) {
    selfPacedMode = answeringAlone;
  }

  @Override
  public boolean getSelfPacedMode() {
    return (selfPacedMode);
  }

  @Override
  public void setCourseName(String pCourseName) {
    // A null argument is ignored and the previous name is kept, so unlike the other setters this
    // one cannot clear its field.
    if (pCourseName != null) {
      courseName = pCourseName;
    }
  }

  @Override
  public String getCourseName() {
    return courseName;
  }

  @Override
  public boolean allowRemoteSession() {
    return allowRemoteSession;
  }

  @Override
  public DeliveryMode getAssessmentDeliveryMode() {
    return assesmentDeliveryMode;
  }

  @Override
  public Calendar getEndTime() {
    // Builds a new calendar in the default time zone on every call, so changing the returned
    // object leaves the stored millisecond value untouched.
    Calendar endTime = new GregorianCalendar();
    endTime.setTimeInMillis(endTimeInMilliseconds);
    return endTime;
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public String getServerURL() {
    return remoteServerURL;
  }

  @Override
  public String getTeacherName() {
    return teacherName;
  }

  @Override
  public String getUniqueSessionName() {
    return uniqueSessionName;
  }

  @Override
  public String getUsername() {
    return userName;
  }

  @Override
  public int hashCode() {
    // Uses the same nine fields as equals, so equal objects hash alike; each boolean contributes
    // 1231 or 1237, and each null reference contributes 0.
    final int prime = 31;
    int result = 1;
    result = prime * result + (allowRemoteSession ? 1231 : 1237);
    result =
        prime * result + ((assesmentDeliveryMode == null) ? 0 : assesmentDeliveryMode.hashCode());
    // Folds the 64-bit time into 32 bits by XORing its high half into its low half; for an end
    // time of 100 the high half is 0, so the term is 100.
    result = prime * result + (int) (endTimeInMilliseconds ^ (endTimeInMilliseconds >>> 32));
    result = prime * result + ((password == null) ? 0 : password.hashCode());
    result = prime * result + ((remoteServerURL == null) ? 0 : remoteServerURL.hashCode());
    result = prime * result + (selfPacedMode ? 1231 : 1237);
    result = prime * result + ((teacherName == null) ? 0 : teacherName.hashCode());
    result = prime * result + ((uniqueSessionName == null) ? 0 : uniqueSessionName.hashCode());
    result = prime * result + ((userName == null) ? 0 : userName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same class, so an instance of a subclass never equals an instance of this
    // class, even with identical fields.
    if (getClass() != obj.getClass())
      return false;
    final VClickerSessionConfiguration other = (VClickerSessionConfiguration) obj;
    if (allowRemoteSession != other.allowRemoteSession)
      return false;
    if (assesmentDeliveryMode == null) {
      if (other.assesmentDeliveryMode != null)
        return false;
    } else if (!assesmentDeliveryMode.equals(other.assesmentDeliveryMode))
      return false;
    if (endTimeInMilliseconds != other.endTimeInMilliseconds)
      return false;
    if (password == null) {
      if (other.password != null)
        return false;
    } else if (!password.equals(other.password))
      return false;
    if (remoteServerURL == null) {
      if (other.remoteServerURL != null)
        return false;
    } else if (!remoteServerURL.equals(other.remoteServerURL))
      return false;
    if (selfPacedMode != other.selfPacedMode)
      return false;
    if (teacherName == null) {
      if (other.teacherName != null)
        return false;
    } else if (!teacherName.equals(other.teacherName))
      return false;
    if (uniqueSessionName == null) {
      if (other.uniqueSessionName != null)
        return false;
    } else if (!uniqueSessionName.equals(other.uniqueSessionName))
      return false;
    if (userName == null) {
      if (other.userName != null)
        return false;
    } else if (!userName.equals(other.userName))
      return false;
    return true;
  }

  @Override
  public List<ITest> getTests() {
    // Returns the live list, so callers that add or remove entries change this configuration
    // directly.
    return tests;
  }

  /**
   * @param tests the tests to set
   */
  public void setTests(List<ITest> tests) {
    // Stores the reference as given; with null, getTests returns null and copying from this object
    // fails in the copy constructor's loop.
    this.tests = tests;
  }

  /**
   * @return the shouldShowCorrectAnswers
   */
  public boolean showCorrectAnswers() {
    return shouldShowCorrectAnswers;
  }

  /**
   * @param shouldShowCorrectAnswers the shouldShowCorrectAnswers to set
   */
  public void setShowCorrectAnswers(boolean shouldShowCorrectAnswers) {
    this.shouldShowCorrectAnswers = shouldShowCorrectAnswers;
  }

  /**
   * @return the shouldShowAnswerDistributions
   */
  public boolean showAnswerDistributions() {
    return shouldShowAnswerDistributions;
  }

  /**
   * @param shouldShowAnswerDistributions the shouldShowAnswerDistributions to set
   */
  public void setShowAnswerDistributions(boolean shouldShowAnswerDistributions) {
    this.shouldShowAnswerDistributions = shouldShowAnswerDistributions;
  }

  /**
   * @param uniqueSessionName the uniqueSessionName to set
   */
  public void setUniqueSessionName(String uniqueSessionName) {
    // Accepts null, which replaces the "default" initial value; equals then matches only another
    // null name, and hashCode counts it as 0.
    this.uniqueSessionName = uniqueSessionName;
  }

  /**
   * @param assesmentDeliveryMode the assesmentDeliveryMode to set
   */
  public void setAssessmentDeliveryMode(DeliveryMode assesmentDeliveryMode) {
    this.assesmentDeliveryMode = assesmentDeliveryMode;
  }

  /**
   * @param endTimeInMilliseconds the endTimeInMilliseconds to set
   */
  public void setEndTime(long endTimeInMilliseconds) {
    // Takes raw epoch milliseconds, while getEndTime hands back a Calendar built from them.
    this.endTimeInMilliseconds = endTimeInMilliseconds;
  }

  /**
   * @param allowRemoteSession the allowRemoteSession to set
   */
  public void setAllowRemoteSession(boolean allowRemoteSession) {
    this.allowRemoteSession = allowRemoteSession;
  }

  /**
   * @param userName the userName to set
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * @param password the password to set
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * @param remoteServerURL the remoteServerURL to set
   */
  public void setServerURL(String remoteServerURL) {
    this.remoteServerURL = remoteServerURL;
  }

  /**
   * @param teacherName the teacherName to set
   */
  public void setTeacherName(String teacherName) {
    this.teacherName = teacherName;
  }

}
