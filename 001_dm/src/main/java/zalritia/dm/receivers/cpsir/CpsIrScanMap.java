package zalritia.dm.receivers.cpsir;

import zalritia.dm.deviceapi.xml.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * In manual advance SMA, a clicker's answer opens (scans) the next question only when it is the
 * first answer that clicker gives to its current question.
 */
public class CpsIrScanMap {
	private final Map<String, Integer> lastQuestions = new HashMap<String, Integer>();

	public synchronized boolean isScanEnabled(Response response) {
		// The new question is stored before the comparison. Answers to questions 1, 1, 2 give
		// true, false, true.
		Integer last = lastQuestions.put(response.getClickerId(), response.getQuestionNumber());
		return last == null || last.intValue() != response.getQuestionNumber();
	}

	public synchronized void clear() {
		lastQuestions.clear();
	}
}
