/*
 * Checks each generator method against a fixed expected XML string, and checks that id 0 is
 * refused. The expected strings show the type attribute per reply kind: 1 confirm, 2 exception, 3
 * unavailable, 4 no such device, with serviceid 0 throughout.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class DeviceManagerAPIDocumentGeneratorTest extends TestCase
{
	public void testGetNoSuchDeviceSubscriptionRefusalMessage()
	{
		String xml = DeviceManagerAPIDocumentGenerator.getNoSuchDeviceSubscriptionRefusalMessage(1);

		String expectedXML = "<confirm-subscription class=\"zalritia.dm.deviceapi.xml.ConfirmSubscriptionMessage\" serviceid=\"0\" type=\"4\" message=\"Device with id: 1 does not exist\"/>";
		// Spaces are stripped from both sides and newlines from the output, so layout changes
		// pass, but so would lost spaces inside attribute text; tabs or carriage returns in the
		// output are not stripped and would fail the match.
		assertEquals(expectedXML.replaceAll(" ", ""), xml.replaceAll(" ", "").replaceAll("\n", ""));
	}
	
	public void testGetDeviceUnavailableSubscriptionRefuseMessage()
	{
		String xml = DeviceManagerAPIDocumentGenerator.getDeviceUnavailableSubscriptionRefuseMessage(2);

		String expectedXML = "<confirm-subscription class=\"zalritia.dm.deviceapi.xml.ConfirmSubscriptionMessage\" serviceid=\"0\" type=\"3\" message=\"Device with id: 2 is unavailable for subscriptions.\"/>";
		assertEquals(expectedXML.replaceAll(" ", ""), xml.replaceAll(" ", "").replaceAll("\n", ""));
	}
	
	public void testGetExceptionThrownRefuseSubscriptionMessage()
	{
		String xml = DeviceManagerAPIDocumentGenerator.getExceptionThrownRefuseSubscriptionMessage("This is an error message");

		String expectedXML = "<confirm-subscription class=\"zalritia.dm.deviceapi.xml.ConfirmSubscriptionMessage\" serviceid=\"0\" type=\"2\" message=\"This is an error message\"/>";
		assertEquals(expectedXML.replaceAll(" ", ""), xml.replaceAll(" ", "").replaceAll("\n", ""));
	}
	
	public void testGetConfirmSubscriptionMessage()
	{
		String xml = DeviceManagerAPIDocumentGenerator.getConfirmSubscriptionMessage();

		// The message text here comes from ConfirmSubscriptionMessage, not from the generator.
		String expectedXML = "<confirm-subscription class=\"zalritia.dm.deviceapi.xml.ConfirmSubscriptionMessage\" serviceid=\"0\" type=\"1\" message=\"Subscription successful\"/>";
		assertEquals(expectedXML.replaceAll(" ", ""), xml.replaceAll(" ", "").replaceAll("\n", ""));
	}
	
	/**
	 * 0 is the boundary of the id <= 0 check; returning from the catch passes the test, and
	 * reaching fail means no exception was thrown.
	 */
	public void testGetNoSuchDeviceSubscriptionRefusalMessageWithInvalidDeviceID()
	{
		try { DeviceManagerAPIDocumentGenerator.getNoSuchDeviceSubscriptionRefusalMessage(0); }
		catch (IllegalArgumentException e) { return; }
		fail("IllegalStateException expected for invalid device id.");
	}
	
	public void testGetDeviceUnavailableSubscriptionRefuseMessageWithInvalidDeviceID()
	{
		// Same boundary check for the unavailable refusal, which uses the same id test.
		try { DeviceManagerAPIDocumentGenerator.getDeviceUnavailableSubscriptionRefuseMessage(0); }
		catch (IllegalArgumentException e) { return; }
		fail("IllegalStateException expected for invalid device id.");
	}
}
