/*
 * Checks that ServiceSubscriptionRequest's two-int constructor stores its first argument as the
 * device ID and its second as the listener port.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.deviceapi.xml.messages.ServiceSubscriptionRequest;

import junit.framework.TestCase;

public class ServiceSubscriptionRequestTest extends TestCase
{

   /**
    * Test method for {@link zalritia.dm.deviceapi.xml.messages.ServiceSubscriptionRequest#ServiceSubscriptionRequest(int, int)}.
    */
   public void testContstructor()
   {
      // The arguments 1 and 2 are distinct, so swapping the two fields would fail one of the
      // assertions.
      ServiceSubscriptionRequest subscriptionRequest = new ServiceSubscriptionRequest(1, 2);
      assertEquals(1, subscriptionRequest.getDeviceID());
      assertEquals(2, subscriptionRequest.getListenerPort());
   }

}
