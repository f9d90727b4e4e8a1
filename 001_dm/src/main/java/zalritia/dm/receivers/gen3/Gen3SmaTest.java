package zalritia.dm.receivers.gen3;

import java.util.ArrayList;
import java.util.List;

/** One SMA test as it is downloaded to the base: its questions in order. */
public class Gen3SmaTest {
	private final List<Gen3SmaQuestion> questions = new ArrayList<Gen3SmaQuestion>();

	public void addQuestion(Gen3SmaQuestion question) {
		questions.add(question);
	}

	public List<Gen3SmaQuestion> getQuestions() {
		// Returns the live list; questions keep the order they were added in.
		return questions;
	}
}
