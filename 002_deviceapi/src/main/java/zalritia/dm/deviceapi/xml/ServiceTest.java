/*
 * Checks that ServiceWrapper reports the display name of the IService it wraps. A StubService
 * returns fixed strings for the display name, type and ID, reports itself inactive, and ignores
 * subscription and messaging calls.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.IClientApplication;
import zalritia.dm.IService;
import zalritia.dm.IServiceClient;
import zalritia.dm.ServiceWrapper;
import zalritia.dm.deviceapi.xml.messages.ServiceSubscriptionRequest;

import junit.framework.TestCase;

public class ServiceTest extends TestCase
{

   /**
    * Test method for {@link zalritia.dm.ServiceWrapper}.
    */
   @SuppressWarnings("deprecation")
   public void testConstructor()
   {
      // The stub's display name is distinct from its type and ID strings, so the wrapper returning
      // the wrong field fails the first assertion.
      StubService service = new StubService();
      ServiceWrapper sw = new ServiceWrapper(service);
      assertEquals("I'm not that friendly", sw.getDisplayName());
      // These two ID checks call the stub directly rather than sw.
      assertEquals("This is not the ID you are looking for.", service.getServiceID());
      assertEquals("This is not the ID you are looking for.", service.getServiceID());
   }

   public class StubService implements IService
   {

      /*@see zalritia.dm.IService#getDisplayName()*/
      public String getDisplayName()
      {
         return "I'm not that friendly";
      }

      /*@see zalritia.dm.IService#getType()*/
      public String getType()
      {
         return "Not your type.";
      }

      /*@see zalritia.dm.IService#getServiceID()*/
      public String getServiceID()
      {
         return "This is not the ID you are looking for.";
      }

      /*@see zalritia.dm.IService#subscribe(zalritia.dm.deviceapi.xml.messages.ServiceSubscriptionRequest, zalritia.dm.IClientApplication)*/
      public void subscribe(ServiceSubscriptionRequest request, IClientApplication client)
      {
         // Nothing to do for this unit test
      }

      public void subscribe( int clientId )
      {
         // Do nothing in this unit test
      }
      
      public void subscribe(IServiceClient client)
      {
      }
      
      public void sendMessageToService(byte[] msg)
      {
      }
      public void sendMessageToService(String msg)
      {
      }

      /*@see zalritia.dm.IService#isActive()*/
      public boolean isActive()
      {
         // Returns false, unlike the stub in ServiceListSerializerTest, so nothing here depends on
         // the service being active.
         return false;
      }

   }
}
