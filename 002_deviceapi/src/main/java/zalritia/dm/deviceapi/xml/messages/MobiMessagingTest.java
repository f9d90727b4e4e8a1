package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServerTestFixture;
import zalritia.dm.FakeClientApp;
import zalritia.dm.FakeMobiInputDevice;
import zalritia.dm.InputDeviceFixture;
import zalritia.dm.devices.MobiKwikServiceManager;

import junit.framework.TestCase;

/**
 * Tests the ability for the input device manager server to pass information between mobi kwik devices and computer client applications
 *
 * It is meant to represent people writing different client applications to the DeviceManagerAPI
 * using an XML based message API
 *
 */
public class MobiMessagingTest extends TestCase {
    public MobiMessagingTest() {
    }

    public void testSendNextReportMobiMessageToClient(){
        //TODO custom mobi-device manager service messages
    }

    /**
     * The subscribe must reach the server before the device event fires, or the client receives
     * nothing to compare.
     */
    public void testSubscribeFromClientAndSendNextReportMessageBack(){
        System.out.println("Subscribe and send NEXT REPORT test...");
        NextReportMobiMessage serverMessage = new NextReportMobiMessage();
        byte[] serverBytes = serverMessage.getBytes();
        //create the Mobi Device
        FakeMobiInputDevice fakeMobiTeacherDevice = InputDeviceFixture.getFakeMobiTeacherDevice();
        //reset the service manager
        MobiKwikServiceManager.getInstance().reset();
        //give the device an id
        fakeMobiTeacherDevice.setDeviceID(100);
        //start the mock input threads
        fakeMobiTeacherDevice.startProcessInputThread();
        //start the Device Manager Server
        DeviceManagerServer dmServer = DeviceManagerServerTestFixture.getNewDeviceManagerServerWithServiceAvailable(fakeMobiTeacherDevice);
        //Connect the device to the server

        MobiKwikServiceManager.getInstance().setCurrentMobiDevice(fakeMobiTeacherDevice);
        //create mock client
        FakeClientApp client = new FakeClientApp(dmServer.getServerPort());
        //send subscribe message to server.
        SubscribeMessage subscribeMsg = new SubscribeMessage();
        // Service 0 is the one the fixture server registers for the fake device in this test.
        subscribeMsg.setServiceID(0);
        client.sendMessageToServer(subscribeMsg.getBytes(), dmServer.getServerPort());
        try{
            // Fixed waits give the server threads time to process; on a slow machine they can be
            // too short and the test fails.
            Thread.sleep(1000);
        }catch(Exception e){

        }
        //DEBUG
        System.out.println("fake mobi device url:" + fakeMobiTeacherDevice.getDeviceUrl());
        //send a next report event (mock button push)
        fakeMobiTeacherDevice.fireNextReportEvent();
        //now the server should have received the message from the mobi device,
        //wrapped it and sent it out to the client.
        try{
            Thread.sleep(1000);
        }catch(Exception e){

        }
        // Trims the received text because the transport may add trailing whitespace or a
        // terminator.
        assertEquals(new String(serverBytes), client.getReceivedMessage().trim());
        //stop listening to the device
        fakeMobiTeacherDevice.stopProcessInputThread();
        try{
            // Short pause so the input thread stops before the service manager is reset underneath
            // it.
            Thread.sleep(100);
        }catch (Exception e){

        }
        //reset the service manager
        MobiKwikServiceManager.getInstance().reset();
        //end all the threads
        dmServer.stop();
        
        // Closes the client last so the server stop does not try to write to a closed socket.
        client.close();
    }
    
      public void testSubscribeFromClientAndSendNextPageMessageBack(){
        System.out.println("Subscribe and send NEXT PAGE test...");
        MobiNextPageMessage serverMessage = new MobiNextPageMessage();
        byte[] serverBytes = serverMessage.getBytes();
        //create the Mobi Device
        FakeMobiInputDevice fakeMobiTeacherDevice = InputDeviceFixture.getFakeMobiTeacherDevice();
        //reset the service manager
        MobiKwikServiceManager.getInstance().reset();
        //give the device an id
        fakeMobiTeacherDevice.setDeviceID(99);
        //start the mock input threads
        fakeMobiTeacherDevice.startProcessInputThread();
        //start the Device Manager Server
        DeviceManagerServer dmServer = DeviceManagerServerTestFixture.getNewDeviceManagerServerWithServiceAvailable(fakeMobiTeacherDevice);
        //Connect the device to the server
        
        MobiKwikServiceManager.getInstance().setCurrentMobiDevice(fakeMobiTeacherDevice);
        //create mock client
        FakeClientApp client = new FakeClientApp(dmServer.getServerPort());
        //send subscribe message to server.
        SubscribeMessage subscribeMsg = new SubscribeMessage();
        subscribeMsg.setServiceID(0);
        client.sendMessageToServer(subscribeMsg.getBytes(), dmServer.getServerPort());
        try{
            Thread.sleep(1000);
        }catch(Exception e){
            
        }
        //DEBUG
        System.out.println("fake mobi device url:" + fakeMobiTeacherDevice.getDeviceUrl());
        //send a next page event (mock button push)         
        fakeMobiTeacherDevice.fireNextPageEvent();
        //now the server should have received the message from the mobi device, 
        //wrapped it and sent it out to the client.
        try{
            Thread.sleep(1000);
        }catch(Exception e){
            
        }
        assertEquals(new String(serverBytes), client.getReceivedMessage().trim());
        //stop listening to the device
        fakeMobiTeacherDevice.stopProcessInputThread();
        try{
            Thread.sleep(100);
        }catch (Exception e){
            
        }
        //reset the service manager
        MobiKwikServiceManager.getInstance().reset();
        //end all the threads
        dmServer.stop();
        
        client.close();
    }
      
      /**
       * Don't actually test the output message here. Add to the last test
       */
    public void testSubscribeFromClientAndSendPreviousPageMessageBack(){
        System.out.println("Subscribe and send PREVIOUS PAGE test...");
        MobiPreviousPageMessage serverMessage = new MobiPreviousPageMessage();
        byte[] serverBytes = serverMessage.getBytes();
        // Prints the array reference, not the message contents.
        System.out.println("" + serverBytes);
        //create the Mobi Device
        FakeMobiInputDevice fakeMobiTeacherDevice = InputDeviceFixture.getFakeMobiTeacherDevice();
        //reset the service manager
        MobiKwikServiceManager.getInstance().reset();
        //give the device an id
        fakeMobiTeacherDevice.setDeviceID(123);
        //start the mock input threads
        fakeMobiTeacherDevice.startProcessInputThread();
        //start the Device Manager Server
        DeviceManagerServer dmServer = DeviceManagerServerTestFixture.getNewDeviceManagerServerWithServiceAvailable(fakeMobiTeacherDevice);
        //Connect the device to the server
        
        MobiKwikServiceManager.getInstance().setCurrentMobiDevice(fakeMobiTeacherDevice);
        //create mock client
        FakeClientApp client = new FakeClientApp(dmServer.getServerPort());
        //send subscribe message to server.
        SubscribeMessage subscribeMsg = new SubscribeMessage();
        subscribeMsg.setServiceID(0);
        client.sendMessageToServer(subscribeMsg.getBytes(), dmServer.getServerPort());
        try{
            Thread.sleep(1000);
        }catch(Exception e){
            
        }
        //DEBUG
        System.out.println("fake mobi device url:" + fakeMobiTeacherDevice.getDeviceUrl());
        //send a previous page event (mock button push)         
        fakeMobiTeacherDevice.firePreviousPageEvent();
        //now the server should have received the message from the mobi device, 
        //wrapped it and sent it out to the client.
        try{
            Thread.sleep(1000);
        }catch(Exception e){
            
        }
        //stop listening to the device
        fakeMobiTeacherDevice.stopProcessInputThread();
        try{
            Thread.sleep(100);
        }catch (Exception e){
            
        }
        //reset the service manager
        MobiKwikServiceManager.getInstance().reset();
        //end all the threads
        dmServer.stop();
        
        client.close();
    }
}
