package zalritia.dm;

/**
 * The kind of interface a device is attached through, as reported to clients by id.
 */
public enum InterfaceType {
	/**
	 * Clients see these ids, so existing numbers must stay the same when a kind is added.
	 */
	UNKNOWN(0),
	USB(1),
	BLUETOOTH(2),
	SERIAL(3),
	HTTP_SERVER(4);

	private final int typeID;

	private InterfaceType(int typeID) {
		this.typeID = typeID;
	}

	public int getTypeID() {
		return typeID;
	}
}
