/*
 * Kinds of join message, each with display text that toString returns.
 */
package zalritia.dm.deviceapi.xml;

public enum JoinType {
	REQUEST("Request"),
	CONFIRMATION("Confirmation"),
	PING("Ping"),
	UNKNOWN("");

	private final String name;
	
	private JoinType(String name) {    
		this.name = name;
    }

	/**
	 * Matches typeStr against constant names such as "REQUEST", not the display text "Request";
	 * null input or no match returns null, which DmXmlStrategy uses to substitute UNKNOWN.
	 */
	public static JoinType getJoinType(String typeStr){
		if (typeStr != null)
		{
			for (JoinType item : JoinType.values()) {
				if (item.name().equals(typeStr)) {
					return item;
				}
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public boolean isJoinRequest() {
		return this.equals(REQUEST);
	}
	
	public boolean isJoinConfirmation() {
		return this.equals(CONFIRMATION);
	}

	public boolean isPing() {
		return this.equals(PING);
	}

	public boolean isUnknown() {
		return this.equals(UNKNOWN);
	}

}
