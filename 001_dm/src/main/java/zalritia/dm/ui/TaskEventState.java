package zalritia.dm.ui;

/** State a long running task reports to its ITaskListeners. */
public enum TaskEventState {
	TASK_UNKNOWN, TASK_STARTED, TASK_COMPLETED;

	/**
	 * Only TASK_COMPLETED; TASK_UNKNOWN counts as not completed.
	 */
	public boolean isTaskCompleted() {
		return this == TASK_COMPLETED;
	}
}
