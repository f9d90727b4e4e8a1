/*
 * Client message that starts a session with a list of tests, serialized as an optional tests
 * element list.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.Test;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "start-session", strict = false)
public class StartSessionMessage extends ClientMessage {

	@ElementList(name = "tests", required = false)
	private List<ITest> tests = new ArrayList<ITest>();

	/**
	 * The private no-argument constructor leaves the list empty.
	 */
	private StartSessionMessage() {

	}

	/**
	 * A null list yields an empty message; each entry is wrapped in a new Test built from it, in
	 * the same order.
	 */
	public StartSessionMessage(List<ITest> tests) {
		if (tests != null) {
			for (int i = 0; i < tests.size(); i++) {
				this.tests.add(new Test(tests.get(i)));

			}
		}
	}

	/**
	 * @return the tests
	 */
	public List<ITest> getTests() {
		return tests;
	}
}
