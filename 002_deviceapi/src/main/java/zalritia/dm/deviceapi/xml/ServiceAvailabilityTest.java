/*
 * Checks that a new ServiceAvailability starts unavailable, as its boolean field defaults to
 * false, and that setIsAvailable(true) then makes isAvailable return true.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class ServiceAvailabilityTest extends TestCase
{
   protected void setUp() throws Exception
   {
      super.setUp();
   }

   public void testIsAvailablity() throws Exception
   {
      ServiceAvailability isAvailable = new ServiceAvailability();
      assertFalse(isAvailable.isAvailable());
      isAvailable.setIsAvailable(true);
      assertTrue(isAvailable.isAvailable());
   }

   protected void tearDown() throws Exception
   {
      super.tearDown();
   }
}
