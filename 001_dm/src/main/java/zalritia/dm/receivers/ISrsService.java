/*
 * Lists the session steps a clicker receiver is driven through: a class framing voting on one
 * question or on a list of tests, and homework runs. It also covers powering down clickers and the
 * question timer; ISrsDevice extends it.
 */
package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;

import java.util.List;

/** A clicker session: class, voting, homework. */
public interface ISrsService {
	boolean startClass(IRoster roster, ISessionConfiguration sessionConfiguration);
	boolean endClass();
	boolean startVoting(List<ITest> tests);
	boolean startVoting(IQuestion question);
	boolean endVoting();
	boolean pauseVoting();
	boolean resumeVoting();
	boolean startHomework(int numberOfQuestions);
	boolean endHomework();
	void powerDownClickers();
	void setQuestionTimeRemaining(double timeRemaining);
}
