/*
 * Get/set pairs for the keypad fields that join and response messages carry; KeypadData implements
 * them and stores the clicker id in its "serial" attribute.
 */
package zalritia.dm.deviceapi.xml;

public interface IKeypadData
{
	public short getBatteryLevel();
	public void setBatteryLevel(short batLevel);
	public short getKeyPadVersion();
	public void setKeyPadVersion(short padVer);
	public String getClickerId();
	public void setClickerId(String padSerNum);
	public KeypadType getKeypadType();
	public void setKeypadType(KeypadType keypadType);
	public String getStudentId();
	public void setStudentId(String studentId);
	public int getPadID();
	public void setPadID(int padID);
}
