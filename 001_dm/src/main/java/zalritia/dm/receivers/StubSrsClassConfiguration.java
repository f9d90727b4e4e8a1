/*
 * Holds a mutable session configuration that serves both configuration interfaces. Fields start
 * with fixed defaults: class "STUB-1", broadcast name "Stub class", pings and absent-roster joins
 * on, and every other flag off. Each setter simply replaces its field. Teacher name, delivery
 * mode, credentials and server URL are constants, and remote sessions are refused. The session
 * name and the end time are derived again on each call.
 */
package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.DeliveryMode;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.IVClickerSessionConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Test class configuration: a local class "Stub class" (no remote session), open to absent joiners. */
public class StubSrsClassConfiguration implements ISessionConfiguration, IVClickerSessionConfiguration {
	private boolean closedSession;
	private String classId = "STUB-1";
	private boolean selfPaced;
	private String broadcastName = "Stub class";
	private boolean pingRequest = true;
	private boolean enableAbsentJoins = true;
	private String courseName = "Stub course";
	/**
	 * Starts empty, not null; setTests stores the list it is given, null included, and getTests
	 * returns that same object.
	 */
	private List<ITest> tests = new ArrayList<ITest>();
	private boolean showCorrectAnswers;
	private boolean showAnswerDistributions;

	public void setClosedSession(boolean closedSession) {
		this.closedSession = closedSession;
	}

	public boolean getClosedSession() {
		return closedSession;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassId() {
		return classId;
	}

	public void setSelfPacedMode(boolean selfPace) {
		this.selfPaced = selfPace;
	}

	public boolean getSelfPacedMode() {
		return selfPaced;
	}

	public void setBroadcastName(String name) {
		this.broadcastName = name;
	}

	public String getBroadcastName() {
		return broadcastName;
	}

	public void setPingRequest(boolean ping) {
		this.pingRequest = ping;
	}

	public boolean isPingRequest() {
		return pingRequest;
	}

	public void setEnableResponderJoinsAbsentFromRoster(boolean enable) {
		this.enableAbsentJoins = enable;
	}

	public boolean isEnableResponderJoinsAbsentFromRoster() {
		return enableAbsentJoins;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getTeacherName() {
		return "Stub teacher";
	}

	public String getUniqueSessionName() {
		// With the defaults, "STUB-1" + "-" + "Stub class" gives "STUB-1-Stub class"; later
		// setClassId or setBroadcastName calls change the result.
		return classId + "-" + broadcastName;
	}

	public DeliveryMode getAssessmentDeliveryMode() {
		return DeliveryMode.TMA;
	}

	public Calendar getEndTime() {
		// A new Calendar on each call, set one hour after the moment of that call, so two calls
		// return different times.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.HOUR, 1);
		return end;
	}

	public boolean allowRemoteSession() {
		return false;
	}

	public String getUsername() {
		// Username, password and server URL are all empty strings, in line with allowRemoteSession
		// returning false.
		return "";
	}

	public String getPassword() {
		return "";
	}

	public String getServerURL() {
		return "";
	}

	public void setTests(List<ITest> tests) {
		this.tests = tests;
	}

	public List<ITest> getTests() {
		return tests;
	}

	public boolean showCorrectAnswers() {
		return showCorrectAnswers;
	}

	public void setShowCorrectAnswers(boolean showCorrectAnswers) {
		this.showCorrectAnswers = showCorrectAnswers;
	}

	public boolean showAnswerDistributions() {
		return showAnswerDistributions;
	}

	public void setShowAnswerDistributions(boolean showAnswerDistributions) {
		this.showAnswerDistributions = showAnswerDistributions;
	}
}
