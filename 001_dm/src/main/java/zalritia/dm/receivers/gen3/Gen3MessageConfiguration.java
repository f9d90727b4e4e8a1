/*
 * Holds one display line for a clicker: a numeric address, a line number starting at 1, a persist
 * time and up to 16 bytes of text, empty until set.
 */
package zalritia.dm.receivers.gen3;

/** One line of text for the display of one clicker (address "0": every clicker). */
public class Gen3MessageConfiguration {
	public static final int MAX_LENGTH = 16;

	private int keypadAddress;
	private int lineNumber = 1;
	private int messagePersistTime;
	private byte[] message = new byte[0];

	public void setKeypadAddress(String padID) {
		// Surrounding spaces are trimmed; a non-numeric ID throws NumberFormatException.
		this.keypadAddress = Integer.parseInt(padID.trim());
	}

	public int getKeypadAddress() {
		return keypadAddress;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	/** Seconds the line stays shown; 0 clears it. */
	public void setMessagePersistTime(int messagePersistTime) {
		this.messagePersistTime = messagePersistTime;
	}

	public int getMessagePersistTime() {
		return messagePersistTime;
	}

	public void setMessage(byte[] message) {
		// The length check comes before storing, so a rejected message leaves the previous one in
		// place.
		if (message.length > MAX_LENGTH) {
			throw new IllegalArgumentException("A display line holds at most " + MAX_LENGTH + " bytes");
		}
		this.message = message;
	}

	public byte[] getMessage() {
		return message;
	}
}
