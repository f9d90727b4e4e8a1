package zalritia.dm.deviceapi.xml;

import zalritia.dm.deviceapi.xml.messages.ClientMessage;

/**
 * The XML is built once in the constructor and never changes afterward.
 */
public class OldConfirmMessage extends ClientMessage
{
	private String xml;
	private int deviceID;

	/**
	 * Creates a new confirm subscription message object for the given device.
	 *
	 * @param deviceID - must be greater than zero
	 */
	public OldConfirmMessage(int deviceID)
	{
		// Zero and negative IDs are rejected, so the message always names a positive device ID.
		if (deviceID <= 0)
		{
			throw new IllegalStateException("Invalid device ID given for confirm subscription message: " + deviceID);
		}

		this.deviceID = deviceID;
		xml = "<confirm-subscription deviceid=\"" + deviceID + "\"/>";
	}

	@Override
	public String getXML()
	{
		return xml;
	}

	public int getDeviceID()
	{
		return deviceID;
	}

	/**
	 * Always returns -1; this message carries no port.
	 */
	public int getDevicePort()
	{
		return -1;
	}

	/**
	 * @return the xml message in a byte array, in the platform default encoding.
	 */
	@Override
	public byte[] getBytes()
	{
		return xml.getBytes();
	}

}
