package zalritia.dm.ui;

/** Listener told when a long running task (e.g. a firmware update) changes state. */
public interface ITaskListener {
	/**
	 * Callers should not assume which thread calls this; FirmwareUpdateWizard moves to the event
	 * thread itself.
	 */
	void taskPerformed(TaskEvent event);
}
