package zalritia.dm;

/**
 * Throttles a method: after startProcess, canProcessMethod is false until the given number of
 * seconds has passed.
 */
public class ProcessMethodTimer {

	private final long intervalMillis;
	/**
	 * -1 marks never started, so the first check passes.
	 */
	private long lastStart = -1;

	public ProcessMethodTimer(int seconds) {
		// 1000L keeps the product in long; for example, 5 seconds gives 5000 ms.
		this.intervalMillis = seconds * 1000L;
	}

	public synchronized boolean canProcessMethod() {
		return lastStart < 0 || System.currentTimeMillis() - lastStart >= intervalMillis;
	}

	public synchronized void startProcess() {
		lastStart = System.currentTimeMillis();
	}
}
