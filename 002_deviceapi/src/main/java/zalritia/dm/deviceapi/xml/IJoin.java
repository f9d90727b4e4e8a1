/*
 * Contract for a join message, implemented by Join: keypad data plus join type, channel and id.
 */
package zalritia.dm.deviceapi.xml;

public interface IJoin extends IKeypadData
{
	/**
	 * Matches the root element name that Join declares.
	 */
	public static final String OBJECT_NAME = "Join";

	public JoinType getType();

	public void setType(JoinType type);

	public int getChannel();

	public void setChannel(int channel);

	public String getId();

	public void setId(String id);
}
