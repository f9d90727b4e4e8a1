package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServerTestFixture;
import zalritia.dm.FakeClientApp;
import zalritia.dm.FakeMobiTouchDevice;
import zalritia.dm.InputDeviceFixture;
import zalritia.dm.devices.MobiKwikServiceManager;

import junit.framework.TestCase;

/**
 * Same subscribe-and-echo flow as the keypad tests, run against the touch device fake.
 */
public class MobiTouchMessagingTest extends TestCase {



    public void testSubscribeFromClientAndSendNextReportMessageBack(){
        System.out.println("Subscribe and send NEXT REPORT test...");
        NextReportMobiMessage serverMessage = new NextReportMobiMessage();
        byte[] serverBytes = serverMessage.getBytes();
        //create the Mobi Device
        FakeMobiTouchDevice fakeMobiTeacherDevice = InputDeviceFixture.getFakeMobiTouchDevice();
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
        subscribeMsg.setServiceID(0);
        client.sendMessageToServer(subscribeMsg.getBytes(), dmServer.getServerPort());
        try{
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
        // The client must receive exactly the serialized message the server sends for this event.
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
     * The console label says NEXT REPORT, but this test fires and checks the previous-report
     * event.
     */
    public void testSubscribeFromClientAndSendPreviousReportMessageBack() {
        System.out.println("Subscribe and send NEXT REPORT test...");
        PreviousMobiReportMessage message = new PreviousMobiReportMessage();
        byte[] serverBytes = message.getBytes();
        //create the Mobi Device
        FakeMobiTouchDevice fakeMobiTeacherDevice = InputDeviceFixture.getFakeMobiTouchDevice();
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
        subscribeMsg.setServiceID(0);
        client.sendMessageToServer(subscribeMsg.getBytes(), dmServer.getServerPort());
        try{
            Thread.sleep(1000);
        }catch(Exception e){

        }
        //DEBUG
        System.out.println("fake mobi device url:" + fakeMobiTeacherDevice.getDeviceUrl());
        //send a previous report event (mock button push)
        fakeMobiTeacherDevice.firePreviousReportEvent();
        //now the server should have received the message from the mobi device,
        //wrapped it and sent it out to the client.
        try{
            Thread.sleep(1000);
        }catch(Exception e){

        }
        // Fails if the client received the next-report message instead of the previous-report one.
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

    public void testSubscribeFromClientAndSendNextPageMessageBack(){
        System.out.println("Subscribe and send NEXT PAGE test...");
        MobiNextPageMessage serverMessage = new MobiNextPageMessage();
        byte[] serverBytes = serverMessage.getBytes();
        // The message bytes are built but never compared here, so this test only checks that the
        // flow runs without errors.
        System.out.println("" + serverBytes);
        //create the Mobi Device
        FakeMobiTouchDevice fakeMobiTeacherDevice = InputDeviceFixture.getFakeMobiTouchDevice();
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
        System.out.println("" + serverBytes);
        //create the Mobi Device
        FakeMobiTouchDevice fakeMobiTeacherDevice = InputDeviceFixture.getFakeMobiTouchDevice();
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
