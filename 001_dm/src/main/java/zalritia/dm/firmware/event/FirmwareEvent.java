package zalritia.dm.firmware.event;

/**
 * A firmware step or outcome with the message to show for it.
 */
public class FirmwareEvent {
	/**
	 * Mutable, so a listener may change the type or message of an event it receives.
	 */
	private FirmwareEventType type;
	private String message;

	public FirmwareEvent(FirmwareEventType type, String message) {
		this.type = type;
		this.message = message;
	}

	public FirmwareEventType getType() {
		return type;
	}

	public void setType(FirmwareEventType type) {
		this.type = type;
	}

	public String getMesssage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return type + ": " + message;
	}
}
