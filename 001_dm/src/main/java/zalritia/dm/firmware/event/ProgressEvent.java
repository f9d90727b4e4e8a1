package zalritia.dm.firmware.event;

/**
 * Progress of a long task: the work done so far out of the total work.
 */
public class ProgressEvent {
	private int workDone;
	private int totalWork;

	/**
	 * No range check: workDone may pass totalWork and totalWork may be 0, so callers guard any
	 * division.
	 */
	public ProgressEvent(int workDone, int totalWork) {
		this.workDone = workDone;
		this.totalWork = totalWork;
	}

	public int getWorkDone() {
		return workDone;
	}

	public void setWorkDone(int workDone) {
		this.workDone = workDone;
	}

	/**
	 * Adds to the count, where setWorkDone replaces it.
	 */
	public void addWorkDone(int work) {
		this.workDone += work;
	}

	public int getTotalWork() {
		return totalWork;
	}

	public void setTotalWork(int totalWork) {
		this.totalWork = totalWork;
	}

	@Override
	public String toString() {
		return workDone + "/" + totalWork;
	}
}
