package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drops a response that repeats the last one of the same clicker (same question, vote and vote
 * number) within the filter time. Receivers resend a vote until the clicker acknowledges it.
 */
public class ResponseFilter {
	private final long filterMillis;
	/**
	 * Keyed by the exact clicker id. Unlike MappedRoster, case is not folded.
	 */
	private final Map<String, Response> lastResponses = new HashMap<String, Response>();
	private final Map<String, Long> lastTimes = new HashMap<String, Long>();

	public ResponseFilter(long filterMillis) {
		this.filterMillis = filterMillis;
	}

	public synchronized List<IKeypadData> filterDuplicates(List<IKeypadData> keypadData) {
		List<IKeypadData> result = new ArrayList<IKeypadData>();
		long now = System.currentTimeMillis();
		for (IKeypadData data : keypadData) {
			// Only Response items are filtered. Joins and other data always pass.
			if (data instanceof Response) {
				Response response = (Response) data;
				String key = response.getClickerId();
				Response last = lastResponses.get(key);
				// The window counts from the last response that passed. With 2000 ms, a repeat at
				// 1500 ms is dropped, and one at 2500 ms passes and restarts the window.
				if (last != null && now - lastTimes.get(key) <= filterMillis && isSame(last, response)) {
					continue;
				}
				lastResponses.put(key, response);
				lastTimes.put(key, now);
			}
			result.add(data);
		}
		return result;
	}

	/** True when a part with the response's vote number is already in the list. */
	public boolean isDuplicateByVotenumber(List<Response> parts, Response response) {
		for (Response part : parts) {
			if (part.getVoteNum() == response.getVoteNum()) {
				return true;
			}
		}
		return false;
	}

	public synchronized void clear() {
		lastResponses.clear();
		lastTimes.clear();
	}

	private static boolean isSame(Response a, Response b) {
		// String.valueOf makes two null votes compare equal.
		return a.getQuestionNumber() == b.getQuestionNumber() && a.getVoteNum() == b.getVoteNum()
				&& String.valueOf(a.getVote()).equals(String.valueOf(b.getVote()));
	}
}
