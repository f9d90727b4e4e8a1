/*
 * JUnit 3 tests that TMA carries byte 0x02 and that SMA's toString yields its label; setUp and
 * tearDown only delegate to the superclass.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class DeliveryModeTest extends TestCase {
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testGetValue() throws Exception {
        assertEquals(DeliveryMode.TMA.getValue(), (byte) 0x02);
    }

    public void testToString() throws Exception {
        assertTrue(DeliveryMode.SMA.toString().equals("Student Managed Assessment"));
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
