package zalritia.dm.receivers.gen3;

import java.util.ArrayList;
import java.util.List;

/** The tests (versions) of one SMA session; a student picks one on the clicker. */
public class Gen3SMATestSuiteConfiguration {
	private final List<Gen3SmaTest> tests = new ArrayList<Gen3SmaTest>();

	public void addTest(Gen3SmaTest test) {
		tests.add(test);
	}

	public List<Gen3SmaTest> getTests() {
		// Returns the live list, not a copy, so adding to it changes the suite.
		return tests;
	}
}
