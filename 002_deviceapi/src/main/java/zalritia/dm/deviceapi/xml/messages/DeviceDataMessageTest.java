/*
 * JUnit 3 tests for DeviceDataMessage's data accessors and isValid, which must report false once
 * the data is set to null.
 */
package zalritia.dm.deviceapi.xml.messages;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class DeviceDataMessageTest extends TestCase {

    /**
     * Takes the test method name, which TestSuite passes when it builds one instance per test
     * method.
     */
    public DeviceDataMessageTest(String string) {
        super(string);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test method for 'DeviceDataMessage.getData()'
     */
    public void testGetData() throws Exception {

        // The no-argument constructor leaves data null; the test sets a one-byte array and reads
        // back its first element, 1.
        DeviceDataMessage mb = new DeviceDataMessage();

        mb.setData(new byte[]{1});
        assertEquals("Testing getMobiData", 1, mb.getData()[0]);
    }

    /**
     * Test method for 'DeviceDataMessage.setData(byte[])'
     */
    public void testSetData() throws Exception {
        DeviceDataMessage mb = new DeviceDataMessage();

        mb.setData(new byte[]{1});
        assertEquals("Testing getMobiData", 1, mb.getData()[0]);
    }

    /**
     * Test method for 'DeviceDataMessage.isValid()'
     */
    public void testIsValid() throws Exception {
        final DeviceDataMessage mb1 = new DeviceDataMessage();
        
        mb1.setData(new byte[]{1});
        assertTrue("Testing isValid", mb1.isValid());
        // Setting null afterwards on the same instance turns isValid from true to false.
        mb1.setData(null);
        assertFalse("Testing isValid, null", mb1.isValid());
    }

    public void testSendDeviceDataMessage() {
    }
    
    /**
     * Builds the suite from every public test method found by reflection.
     */
    public static Test suite() {
        return new TestSuite(DeviceDataMessageTest.class);
    }
}
