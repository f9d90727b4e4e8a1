/*
 * JUnit 3 tests pinning ConfirmType's numeric IDs 1 to 4 and checking that lookup by ID finds
 * CONFIRM for 1 and rejects an unused ID.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class ConfirmTypeTest extends TestCase {

    public void testTypeIDs() {

        assertEquals(1,ConfirmType.CONFIRM.getTypeID());
        assertEquals(2,ConfirmType.EXCEPTION_THROWN.getTypeID());
        assertEquals(3,ConfirmType.DEVICE_UNAVAILABLE.getTypeID());
        assertEquals(4,ConfirmType.NO_SUCH_DEVICE.getTypeID());
    }

    public void testGetConfirmType() throws Exception {
        assertTrue(ConfirmType.getConfirmType(1).toString().equals("CONFIRM"));
        // ID 10 must raise IllegalArgumentException; any other exception type, or none at all,
        // fails the test.
        try {
            ConfirmType.getConfirmType(10);
            fail("Exception should be thrown");
        } catch (IllegalArgumentException ex) {
            // this should throw an exception because that id is not in use
        } catch (Exception ex) {
            fail("IllegalArguementException should be thrown");
        }
    }

}
