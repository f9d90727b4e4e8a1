/*
 * JUnit 3 tests that serialise ConfirmSubscriptionMessage through getXML and compare the result
 * against expected confirm-subscription elements, check the stored confirm type ID, and exercise
 * OldConfirmMessage's port check and XML output. Expected and actual XML both pass through
 * removeFormat, so layout whitespace from the serializer does not affect the comparison.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class ConfirmSubscriptionMessageTest extends TestCase {

    public void testExceptionThrown() {
        ConfirmSubscriptionMessage msg = new ConfirmSubscriptionMessage(
                ConfirmType.EXCEPTION_THROWN, "this is an exception");

        // The expected element names the concrete message class and puts the ConfirmType ID, 2 for
        // EXCEPTION_THROWN, in the type attribute.
        String XML = "<confirm-subscription class=\"zalritia.dm.deviceapi.xml.ConfirmSubscriptionMessage\" serviceid=\"0\" type=\"2\" message=\"this is an exception\"/>";

        assertEquals(ConfirmSubscriptionMessageTest.removeFormat(XML),
                ConfirmSubscriptionMessageTest.removeFormat(msg.getXML()));
    }

    public void testDeviceUnavailable() {

        ConfirmSubscriptionMessage msg = new ConfirmSubscriptionMessage(
                ConfirmType.DEVICE_UNAVAILABLE, "this is an exception");

        String XML = "<confirm-subscription class=\"zalritia.dm.deviceapi.xml.ConfirmSubscriptionMessage\" serviceid=\"0\" type=\"3\" message=\"this is an exception\"/>";

        assertEquals(ConfirmSubscriptionMessageTest.removeFormat(XML),
                ConfirmSubscriptionMessageTest.removeFormat(msg.getXML()));
    }

    public void testNoSuchDevice() {

        ConfirmSubscriptionMessage msg = new ConfirmSubscriptionMessage(
                ConfirmType.NO_SUCH_DEVICE, "this is an exception");

        String XML = "<confirm-subscription class=\"zalritia.dm.deviceapi.xml.ConfirmSubscriptionMessage\" serviceid=\"0\" type=\"4\" message=\"this is an exception\"/>";

        assertEquals(ConfirmSubscriptionMessageTest.removeFormat(XML),
                ConfirmSubscriptionMessageTest.removeFormat(msg.getXML()));
    }

    public void testConfirmType() {

        // The one-argument constructor still stores the type ID, so getConfirmTypeID returns the
        // same integer as the ConfirmType, 3 for DEVICE_UNAVAILABLE per ConfirmTypeTest.
        ConfirmSubscriptionMessage msg = new ConfirmSubscriptionMessage(ConfirmType.DEVICE_UNAVAILABLE);

        assertEquals(ConfirmType.DEVICE_UNAVAILABLE.getTypeID(), msg.getConfirmTypeID());
    }

    //OLD TESTS FROM OLDCONFIRMMESSAGE

    public void testInvalidPort() {
        // The test passes only if constructing OldConfirmMessage with 0 raises
        // IllegalStateException; returning from the catch skips the fail below.
        try {
            new OldConfirmMessage(0);
        } catch (IllegalStateException e) {
            return;
        }
        fail("IllegalStateException expected");
    }

    public void testValidPort() {

        try {
            new OldConfirmMessage(10001);
        } catch (IllegalStateException e) {
            fail("IllegalStateException thrown");
        }

    }

    public void testXML() {

        OldConfirmMessage smsg = new OldConfirmMessage(3);

        assertEquals("<confirm-subscription deviceid=\"3\"/>", smsg.getXML());

    }

    public ConfirmSubscriptionMessageTest() {
        super();
    }

    /*
    * Removes all spaces and newlines from an XML String
    */
    private static String removeFormat(String xml) {
        // Stripping every space also removes spaces inside attribute values, so "this is an
        // exception" is compared as "thisisanexception" on both sides.
        xml = xml.replaceAll(" ", "");
        return xml.replaceAll("\n", "");
    }



}
