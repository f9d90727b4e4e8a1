/*
 * Wraps a caller's question list as a test named "Stub test"; getQuestions returns that same list
 * object, so later changes to the list show through.
 */
package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.ITest;

import java.util.List;

/** Test holding the given questions. */
public class StubTest implements ITest {
	private final List<IQuestion> questions;

	public StubTest(List<IQuestion> questions) {
		this.questions = questions;
	}

	public String getName() {
		return "Stub test";
	}

	public List<IQuestion> getQuestions() {
		return questions;
	}
}
