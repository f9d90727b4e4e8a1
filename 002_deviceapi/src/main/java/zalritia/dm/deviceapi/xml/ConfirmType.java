package zalritia.dm.deviceapi.xml;

/**
 * Kinds of answer to a subscription; the id is written into the XML type attribute.
 */
public enum ConfirmType {
	/**
	 * The ids, not the ordinals, go into the XML, so existing ids must keep their values.
	 */
	CONFIRM(1), EXCEPTION_THROWN(2), DEVICE_UNAVAILABLE(3), NO_SUCH_DEVICE(4);

	private final int typeID;

	private ConfirmType(int typeID) {
		this.typeID = typeID;
	}

	public int getTypeID() {
		return typeID;
	}

	public static ConfirmType getConfirmType(int typeID) {
		for (ConfirmType type : values()) {
			if (type.typeID == typeID) {
				return type;
			}
		}
		// An unknown id throws IllegalArgumentException rather than returning null.
		throw new IllegalArgumentException("No ConfirmType with id " + typeID);
	}
}
