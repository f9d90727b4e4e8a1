/*
 * Tests ServiceListSerializer in both directions: reading a ServiceList XML string into services,
 * and writing a list of IService objects back to XML. The parsing test checks each parsed
 * service's id, type and friendly name against the input, by list position. The writing test
 * builds StubService instances, adds them to a list and compares getXML() with an exact expected
 * string. Any exception in either test is turned into a JUnit failure carrying the exception
 * message.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.IClientApplication;
import zalritia.dm.ICursorController;
import zalritia.dm.IService;
import zalritia.dm.IServiceClient;
import zalritia.dm.ServiceListSerializer;
import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.deviceapi.xml.messages.ServiceSubscriptionRequest;
import zalritia.dm.devices.ICalibrateListener;

import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class ServiceListSerializerTest extends TestCase
{
   /**
    * Only defers to TestCase; no shared fixture is built, so each test creates its own serializer
    * and data.
    */
   @Override
   protected void setUp() throws Exception
   {
      super.setUp();
   }

   @Override
   protected void tearDown() throws Exception
   {
      super.tearDown();
   }

   /**
    * Test method for
    * {@link zalritia.dm.ServiceListSerializer#ServiceListSerializer(java.lang.String)}.
    */
   @SuppressWarnings("unchecked")
   public void testCreateServicelist()
   {
      // The ids appear in the order 8, 1, 2, 3, and the first service has an empty friendlyname,
      // so the assertions below cover document order and an empty attribute.
      String xml =
         "<ServiceList><Service id=\"8\" type=\"Mobi\" friendlyname=\"\"/><Service id=\"1\" type=\"TABLET_DIGIKON\" friendlyname=\"Device 1\"/>"
            + "<Service id=\"2\" type=\"TABULA_RASA\" friendlyname=\"Device 2\"/><Service id=\"3\" type=\"TABOULI\" friendlyname=\"Device 3\"/></ServiceList>";
      
      try
      {
         // The string constructor parses the XML at once, so malformed input fails here and is
         // reported by the catch block.
         ServiceListSerializer serializer = new ServiceListSerializer(xml);
         
         // Index 0 holds id "8", so the parsed list must keep document order rather than sort by
         // id. The empty friendlyname must come back as "" rather than null.
         assertEquals("", serializer.getServiceList().get(0).getDisplayName());
         assertEquals("8", serializer.getServiceList().get(0).getServiceID());
         assertEquals("Mobi", serializer.getServiceList().get(0).getType());
         assertEquals("Device 1", serializer.getServiceList().get(1).getDisplayName());
         assertEquals("1", serializer.getServiceList().get(1).getServiceID());
         assertEquals("TABLET_DIGIKON", serializer.getServiceList().get(1).getType());
         assertEquals("Device 2", serializer.getServiceList().get(2).getDisplayName());
         assertEquals("2", serializer.getServiceList().get(2).getServiceID());
         assertEquals("TABULA_RASA", serializer.getServiceList().get(2).getType());
         assertEquals("Device 3", serializer.getServiceList().get(3).getDisplayName());
         assertEquals("3", serializer.getServiceList().get(3).getServiceID());
         assertEquals("TABOULI", serializer.getServiceList().get(3).getType());
      }
      catch( Exception e )
      {
         // Any exception from parsing or from list access, such as an index out of range, ends up
         // here as a failure with its message.
         fail("Unable to create ServiceList: " + e.getMessage()); 
      }
   }

   public void testSerializeInputDevices()
   {
   }

   /**
    * Test method for
    * {@link zalritia.dm.ServiceListSerializer#getXML()}.
    */
   public void testSerializeIService()
   {
      try
      {
         // The list is passed to the serializer before the three services are added. The expected
         // XML below therefore holds only if getXML() reads the list contents when it is called.
         List<IService> serviceList = new ArrayList<IService>();
         ServiceListSerializer serializer = new ServiceListSerializer(serviceList);
         // Each StubService takes its arguments in the order name, id, type, while the XML writes
         // them as id, type, friendlyname.
         serviceList.add(new StubService("name1", "1", "type1"));
         serviceList.add(new StubService("name2", "2", "type2"));
         serviceList.add(new StubService("name3", "3", "type3"));
         
         // The comparison is an exact string match. Attribute order, the self-closing Service
         // elements and the absence of whitespace or an XML declaration must all match what
         // getXML() produces.
         assertEquals("<ServiceList><Service id=\"1\" type=\"type1\" friendlyname=\"name1\"/>" + 
                        "<Service id=\"2\" type=\"type2\" friendlyname=\"name2\"/>" +
                        "<Service id=\"3\" type=\"type3\" friendlyname=\"name3\"/>" +
                      "</ServiceList>", serializer.getXML());
      }
      catch(Exception e)
      {
         // No separator is put between the prefix and the exception message, so the two run
         // together in the failure text.
         fail("Exception thrown" + e.getMessage());
      }
   }

   /**
    * Stub class implementation of IDeviceIO for unit tests.
    */
   private class StubDeviceIO implements IDeviceIO
   {

      /*@see zalritia.dm.connections.IDeviceIO#setDeviceMessageParser(zalritia.dm.connections.IDeviceMessageParser)*/
      public void setDeviceMessageParser(IDeviceMessageParser parser)
      {
      }

      /*@see zalritia.dm.connections.IDeviceIO#getSerialNumber()*/
      public String getSerialNumber()
      {
         return "-2";
      }

      /*@see zalritia.dm.connections.IDeviceIO#beep()*/
      public void beep()
      {
      }

      /*@see zalritia.dm.connections.IDeviceIO#getBatteryLevel()*/
      public int getBatteryLevel()
      {
         return -1;
      }

      /*@see zalritia.dm.connections.IDeviceIO#getCalibrationPoints()*/
      public List<Point> getCalibrationPoints()
      {
         return null;
      }

      
      public String getDeviceSizeDisplayString()
      {
         return null;
      }

      /*@see zalritia.dm.connections.IDeviceIO#getDeviceType()*/
      public DeviceType getDeviceType()
      {
         return DeviceType.TABLET_DIGIKON;
      }

      /*@see zalritia.dm.connections.IDeviceIO#getFirmWareVersion()*/
      public String getFirmWareVersion()
      {
         return null;
      }

      /*@see zalritia.dm.connections.IDeviceIO#getManufacturer()*/
      public String getManufacturer()
      {
         return null;
      }

      /*@see zalritia.dm.connections.IDeviceIO#getMessage()*/
      public DeviceMessage getMessage() throws IOException
      {
         return null;
      }

      /*@see zalritia.dm.connections.IDeviceIO#getProductName()*/
      public String getProductName()
      {
         return null;
      }

      /*@see zalritia.dm.connections.IDeviceIO#getXtransformation()*/
      public Double[][][] getXtransformation()
      {
         return null;
      }

      /*@see zalritia.dm.connections.IDeviceIO#getYtransformation()*/
      public Double[][][] getYtransformation()
      {
         return null;
      }

      /**
       * @see zalritia.dm.connections.IDeviceIO#hasInput()
       */
      public boolean hasInput()
      {
         return false;
      }

      /*@see zalritia.dm.connections.IDeviceIO#sendMessage(byte[])*/
      public void sendMessage(byte[] packet)
      {
      }

      /**
       * @see zalritia.dm.connections.IDeviceIO#setDeviceType(DeviceType)
       */
      public void setDeviceType(DeviceType type)
      {
         // nothing in this unit test
      }

      
      public void calibrate(ICalibrateListener calibrateListener, ICursorController cursorController)
      {
      }
      
      /**
       * @see zalritia.dm.connections.IDeviceIO#getMaxX()
       */
      public int getMaxX()
      {
         return 0;
      }
      
      /**
       * @see zalritia.dm.connections.IDeviceIO#getMaxY()
       */
      public int getMaxY()
      {
         return 0;
      }
      
      /**
       * @see zalritia.dm.connections.IDeviceIO#initializeDevice()
       */
      public void initializeDevice() throws IOException 
      {
      }
      
      /**
       * @see zalritia.dm.connections.IDeviceIO#isLocked()
       */
      public boolean isLocked()
      {
         return false;
      }
      
      /**
       * @see zalritia.dm.connections.IDeviceIO#setLock(boolean)
       */
      public void setLock( boolean lock )
      {
      }

      /*@see zalritia.dm.connections.IDeviceIO#writeDisplayNameToDevice(java.lang.String)*/
      public void writeDisplayNameToDevice( String deviceFriendlyName )
      {
         //Nothing in this test
      }

      /*@see zalritia.dm.connections.IDeviceIO#setInactivityTime(int)*/
      public void setInactivityTime( int seconds )
      {
         //Nothing in this test
      }

   }
   
   // Stub implementation of service.
   public class StubService implements IService
   {
      private String name;
      private String id;
      private String type;
      
      /**
       * Stores the three strings as given; null is accepted and returned unchanged by the getters.
       */
      public StubService(String name, String id, String type)
      {
         this.name = name;
         this.id = id;
         this.type = type;
      }
      /*@see zalritia.dm.IService#getDisplayName()*/
      public String getDisplayName()
      {
         return this.name;
      }
   
      /*@see zalritia.dm.IService#getServiceID()*/
      public String getServiceID()
      {
         return this.id;
      }
   
      /*@see zalritia.dm.IService#getType()*/
      public String getType()
      {
         return this.type;
      }
   
      /**
       * The subscribe and sendMessageToService overloads do nothing, because the serializer tests
       * only read the id, type and display name.
       */
      public void subscribe(ServiceSubscriptionRequest subReq, IClientApplication client)
      {
      }
      
      public void subscribe( int clientId )
      {
         // Do nothing in this unit test
      }
      
      public void sendMessageToService(byte[] msg)
      {
      }
      public void sendMessageToService(String msg)
      {
      }
      public void subscribe(IServiceClient client)
      {
      }

      /*@see zalritia.dm.IService#isActive()*/
      public boolean isActive()
      {
         // Reports the stub as always active, whatever was passed to the constructor.
         return true;
      }
   }

}
