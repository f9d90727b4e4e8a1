package zalritia.dm.types;

/**
 * The state changes a device reports to its IDeviceListeners; toString gives the text shown to
 * the user (e.g. in the tray balloon).
 */
public enum DeviceStateChange {
	CONNECTING("Connecting"),
	CONNECT_SUCCEEDED("Connected"),
	CONNECT_FAILED("Connection failed"),
	DISCONNECTING("Disconnecting"),
	DISCONNECTED("Disconnected"),
	NO_CONNECTION_CHANGE("Changed"),
	PRESENTER_CHANGED("Presenter changed"),
	REMOVED("Removed");

	private final String text;

	private DeviceStateChange(String text) {
		this.text = text;
	}

	/**
	 * Code should compare constants or use name(); toString is display text.
	 */
	@Override
	public String toString() {
		return text;
	}
}
