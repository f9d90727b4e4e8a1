/*
 * Keypad fields shared by client messages that extend this class, such as Join, mapped as optional
 * XML attributes: battery level, keypad version, serial number, student id, keypad type and pad
 * id. The accessors store values as given with no checks. toString renders one CRLF-terminated
 * line per field, which Join places under its own header.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.deviceapi.xml.messages.ClientMessage;

import org.simpleframework.xml.Attribute;

public class KeypadData extends ClientMessage implements
		IKeypadData {
    @Attribute(required=false)
	protected short batLevel = 0;
	@Attribute(required=false)
	protected short padVer = 0;// Software Version of KeyPad
    /**
     * This field is written and read as the "serial" attribute and exposed as the clicker id
     * through getClickerId and setClickerId.
     */
    @Attribute(required=false, name = "serial" )
	protected String padSerNum = "";// ID of pad being used.
    @Attribute(required=false)
	private String studentId = "";
    /**
     * Maps to the "type" attribute, which DmXmlStrategy rewrites to "UNKNOWN" for join and
     * response messages when the KeypadType lookup fails; with no initializer, it stays null when
     * the attribute is absent.
     */
    @Attribute(name="type", required=false)
	private KeypadType keypadType;
	/**
	 * Stays 0 when the attribute is absent.
	 */
	@Attribute(name="padID", required=false)
	private int padID;
    
	public short getBatteryLevel() {
		return batLevel;
	}

	public void setBatteryLevel(short batLevel) {
		this.batLevel = batLevel;
	}

	public short getKeyPadVersion() {
		return padVer;
	}

	public void setKeyPadVersion(short padVer) {
		this.padVer = padVer;
	}
	
	public String getClickerId() {
		return padSerNum;
	}

	public void setClickerId(String padSerNum) {
		this.padSerNum = padSerNum;
	}
	
	public KeypadType getKeypadType()
	{
		return keypadType;
	}

	public void setKeypadType(KeypadType keypadType)
	{
		this.keypadType = keypadType;
	}

	/**
	 * @return the studentId
	 */
	public String getStudentId()
	{
		return studentId;
	}

	/**
	 * @param studentId the studentId to set
	 */
	public void setStudentId( String studentId )
	{
		this.studentId = studentId;
	}
	
	public int getPadID() {
		return padID;
	}

	public void setPadID(int padID) {
		this.padID = padID;
	}

	
	@Override
	public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("Battery Level: " + batLevel + "\r\n");
	    // A null keypad type prints as "null" through string concatenation.
	    builder.append("Keypad Type: " + keypadType + "\r\n");
	    builder.append("Keypad Version: " + padVer + "\r\n");
	    builder.append("Serial Number: " + padSerNum + "\r\n");
	    builder.append("Student Id: " + studentId + "\r\n");
	    builder.append("Pad Id: " + padID + "\r\n");
	    	    
	    return builder.toString();
	}
  
}
