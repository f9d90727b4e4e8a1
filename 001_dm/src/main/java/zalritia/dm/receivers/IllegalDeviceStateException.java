package zalritia.dm.receivers;

/** A receiver is asked for something its state does not allow, e.g. it has no part of the roster. */
public class IllegalDeviceStateException extends Exception {
	/**
	 * This exception is checked, so RosterSplitter callers must handle a student that no roster
	 * part takes.
	 */
	private static final long serialVersionUID = 1L;

	public IllegalDeviceStateException(String message) {
		super(message);
	}
}
