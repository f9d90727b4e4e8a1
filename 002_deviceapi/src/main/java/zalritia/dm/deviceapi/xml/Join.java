/*
 * Join message from a keypad: the KeypadData fields plus channel, id and join type as optional XML
 * attributes, and a clicker mode that carries no XML annotation. An out-of-range channel is
 * ignored without error, and toString lists the keypad lines under a JOIN header.
 */
package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name= "Join", strict=false)
public class Join extends KeypadData implements
		IJoin {
	/**
	 * This marker value is the one channel setChannel accepts outside 1 to 75.
	 */
	public static final int JOIN_CHANNEL = -1;

	/**
	 * The default 0 is a value setChannel never accepts, so 0 can only come from this default or
	 * directly from XML.
	 */
	@Attribute(required=false)
	private int channel = 0;
    @Attribute(required=false)
	private String id = "";
    @Attribute(required=false)
	private JoinType joinType = JoinType.UNKNOWN;
	/**
	 * This field carries no XML annotation, so it is not among the serialized attributes; it
	 * starts as UNKNOWN, and setClickerMode also accepts null.
	 */
	private ClickerMode mode = ClickerMode.UNKNOWN;
	
	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		if (this.channel == channel)
			return;
		// Accepted channels are 1 - 75, or JOIN_CHANNEL
		if ((channel < 1 || channel >75) && channel != Join.JOIN_CHANNEL)
			return;

		// Reached only for 1 to 75 or JOIN_CHANNEL; e.g. setChannel(76) or setChannel(0) returns
		// early and keeps the old channel, while setChannel(-1) stores -1.
		this.channel = channel;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public JoinType getType() {
		return joinType;
	}

	public void setType(JoinType joinType) {
		if (this.joinType == joinType)
			return;
		this.joinType = joinType;
	}

	public ClickerMode getClickerMode() {
		return mode;
	}

	public void setClickerMode(ClickerMode mode) {
		if (this.mode == mode)
			return;
		this.mode = mode;
	}
	
	@Override
	public String toString() {
	    StringBuilder builder = new StringBuilder();
	    // Writes the header first, then the KeypadData lines, then this class's fields, each line
	    // ending in CRLF.
	    builder.append("\r\nJOIN\r\n");
	    builder.append(super.toString());
	    builder.append("Channel: ").append(channel).append("\r\n");
	    builder.append("Id: ").append(id).append("\r\n");
	    builder.append("Type: ").append(joinType).append("\r\n");
	    builder.append("Mode: ").append(mode).append("\r\n");
	    return builder.toString();
	}
	  
	
}
