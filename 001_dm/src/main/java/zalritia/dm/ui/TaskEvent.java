package zalritia.dm.ui;

/** Event sent to ITaskListeners: the task's state and whether a task can be started. */
public class TaskEvent {
	private TaskEventState state;
	/**
	 * False until setCanStart; the no-argument constructor gives TASK_UNKNOWN.
	 */
	private boolean canStart;

	public TaskEvent() {
		this(TaskEventState.TASK_UNKNOWN);
	}

	public TaskEvent(TaskEventState state) {
		this.state = state;
	}

	public TaskEventState getState() {
		return state;
	}

	public boolean isCanStart() {
		return canStart;
	}

	public void setCanStart(boolean canStart) {
		this.canStart = canStart;
	}
}
