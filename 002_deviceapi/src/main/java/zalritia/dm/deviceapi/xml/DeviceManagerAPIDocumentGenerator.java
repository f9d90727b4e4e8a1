/*
 * Builds subscription reply XML by pairing a ConfirmType with message text in a
 * ConfirmSubscriptionMessage and returning its getXML output. The two refusals that name a device
 * reject ids of zero or below with IllegalArgumentException before building anything.
 */
package zalritia.dm.deviceapi.xml;

public class DeviceManagerAPIDocumentGenerator
{
	public static String getNoSuchDeviceSubscriptionRefusalMessage(int deviceID)
	{
		if (deviceID <= 0)
			throw new IllegalArgumentException("Could not create refuse message with invalid device id: " + deviceID);
		// For id 1 the text is "Device with id: 1 does not exist".
		return new ConfirmSubscriptionMessage(ConfirmType.NO_SUCH_DEVICE, "Device with id: " + deviceID + " does not exist")
				.getXML();
	}
	
	public static String getDeviceUnavailableSubscriptionRefuseMessage(int deviceID)
	{
		if (deviceID <= 0)
			throw new IllegalArgumentException("Could not create refuse message with invalid device id: " + deviceID);
		return new ConfirmSubscriptionMessage(ConfirmType.DEVICE_UNAVAILABLE, "Device with id: " + deviceID + " is unavailable for subscriptions.")
				.getXML();
	}
	
	public static String getExceptionThrownRefuseSubscriptionMessage(String errorMessage)
	{
		// The error text is passed as given, with no check.
		return new ConfirmSubscriptionMessage(ConfirmType.EXCEPTION_THROWN, errorMessage).getXML();
	}
	
	public static String getConfirmSubscriptionMessage()
	{
		// No text is passed here; the test shows "Subscription successful" appearing, so it comes
		// from ConfirmSubscriptionMessage.
		return new ConfirmSubscriptionMessage(ConfirmType.CONFIRM).getXML();
	}
}
