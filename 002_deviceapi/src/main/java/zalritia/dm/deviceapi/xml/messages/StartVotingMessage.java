/*
 * Client message that starts voting with either a list of tests or a single question, plus an
 * optional cache attribute. Each constructor fills only its own input; the other fields keep their
 * defaults.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.Question;
import zalritia.dm.deviceapi.xml.Test;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "start-voting", strict = false)
public class StartVotingMessage extends ClientMessage {

	@ElementList(name = "tests", required = false)
	private List<ITest> tests = new ArrayList<ITest>();

	/**
	 * Starts as a new Question(), so the test-list constructors still give a non-null question.
	 */
	@Element(name = "question", required = false)
	private IQuestion question = new Question();

	/**
	 * Serialized as an attribute on the root, not as a child element; it defaults to false.
	 */
	@Attribute(name = "cache", required = false)
	private boolean useCache = false;

	private StartVotingMessage() {
		// for deserializer
	}

	public StartVotingMessage(List<ITest> tests) {
		if (tests != null) {
			for (int i = 0; i < tests.size(); i++) {
				this.tests.add(new Test(tests.get(i)));
			}
		}
	}

	/**
	 * Delegates list handling to the one-argument constructor, then sets the cache flag.
	 */
	public StartVotingMessage(List<ITest> tests, boolean useCache) {
		this(tests);
		this.useCache = useCache;
	}

	/**
	 * The tests list stays empty and useCache stays false.
	 */
	public StartVotingMessage(IQuestion question) {
		this.question = new Question(question);
	}

	public List<ITest> getTests() {
		return tests;
	}

	public IQuestion getQuestion() {
		return question;
	}

	public boolean isUseCache() {
		return useCache;
	}
}
