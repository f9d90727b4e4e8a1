/*
 * Handles input from a six-touch device in hijack mode, keeping six parallel slots, each with a
 * WorkSpaceApplication, a DeviceHijackListenerThread, an InputProcessorFilter and a listener port.
 * processMessage calibrates each message and then either runs a softkey command or routes a
 * TouchMessage to the slot matching its touch index, sending only when that slot's thread exists
 * and is connected. A message with buttons equal to zero bypasses the filter and is sent twice,
 * the second time marked out of proximity. startHijackListenerThread creates and starts all six
 * threads; the kill methods replace the applications and shut the threads down, and an exception
 * while handling a message ends hijack mode.
 */
package zalritia.dm.devices;

import zalritia.dm.DeviceHijackListenerThread;
import zalritia.dm.IPointerDevice;
import zalritia.dm.Point;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.TouchMessage;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

public class SixCursorHijackModeProcessor  implements InputProcessor{

    private DeviceHijackListenerThread primaryHijackThread;
    private WorkSpaceApplication primaryApp;
    private InputProcessorFilter primaryFilter = new InputProcessorFilter();
    /**
     * Each port field stays -1 until startHijackListenerThread stores the port returned by that
     * slot's thread start.
     */
    private int primaryListenerPort = -1;

    private DeviceHijackListenerThread secondaryHijackThread;
    private WorkSpaceApplication secondaryApp;
    private InputProcessorFilter secondaryFilter = new InputProcessorFilter();
    private int secondaryListenerPort = -1;

    private DeviceHijackListenerThread thirdHijackThread;
    private WorkSpaceApplication thirdApp;
    private InputProcessorFilter thirdFilter = new InputProcessorFilter();
    private int thirdListenerPort = -1;

    private DeviceHijackListenerThread fourthHijackThread;
    private WorkSpaceApplication fourthApp;
    private InputProcessorFilter fourthFilter = new InputProcessorFilter();
    private int fourthListenerPort = -1;

    private DeviceHijackListenerThread fifthHijackThread;
    private WorkSpaceApplication fifthApp;
    private InputProcessorFilter fifthFilter = new InputProcessorFilter();
    private int fifthListenerPort = -1;

    private DeviceHijackListenerThread sixthHijackThread;
    private WorkSpaceApplication sixthApp;
    private InputProcessorFilter sixthFilter = new InputProcessorFilter();
    private int sixthListenerPort = -1;
    private int deviceID;
    /**
     * Keyed by softkey code; replaced by the device's map on every message where the device
     * supplies one.
     */
    private Map<Integer,IDeviceCommand> commandMap;
    private static final Logger logger = Logger.getLogger(SixCursorHijackModeProcessor.class.getName());
    private int previousButtonState = 0;

    /**
     * Application names "1" to "6" follow the slot order that killHijackListenerThread uses for
     * its index.
     */
    public SixCursorHijackModeProcessor(int deviceID, ICommandMap commandMap) {
        primaryApp = new WorkSpaceApplication( "1" );
        secondaryApp = new WorkSpaceApplication( "2" );
        thirdApp = new WorkSpaceApplication( "3" );
        fourthApp = new WorkSpaceApplication( "4" );
        fifthApp = new WorkSpaceApplication( "5" );
        sixthApp = new WorkSpaceApplication( "6" );
        this.deviceID = deviceID;
        if( commandMap != null ){
            this.commandMap = commandMap.getCommandMap();
        }
    }
    
    /**
     * This and the following port getters return -1 until startHijackListenerThread has run.
     */
    public int getSecondaryPenConnectionPort() {
        return secondaryListenerPort;
    }

    public int getThirdTouchConnectionPort() {
        return thirdListenerPort;
    }

    public int getFourthTouchConnectionPort() {
        return fourthListenerPort;
    }

    public int getFifthTouchConnectionPort() {
        return fifthListenerPort;
    }

    public int getSixthTouchConnectionPort() {
        return sixthListenerPort;
    }

    /**
     * A null argument is not checked here and causes a NullPointerException.
     */
    public void setCommandMap( ICommandMap commandMap ){
        this.commandMap = commandMap.getCommandMap(); 
    }

    public boolean isHijackProcessor() {
        return true;
    }

    public void processMessage(DeviceMessage message, IPointerDevice device) throws IOException {
        try {
            // A null message is ignored without logging.
            if( message != null ){
                if( device.getCommandMap() != null ){
                    // The device's map overrides the field and stays in place for later messages.
                    this.commandMap = device.getCommandMap().getCommandMap();
                }
                // Calibration happens before the softkey check, so softkey messages are also
                // rewritten in place.
                calibrateMessage( message, device );
                //send the message to that instructiencomm client
                if (message.getSoftkeys()!= -1 && commandMap != null ) {
                    int softkeys = message.getSoftkeys();
                    DeviceType deviceType = device.getDeviceType();
                    ConnectionType connectionType = device.getConnectionType();
                    // A whiteboard on a non-USB connection shifts the key by one; softkey 2 looks
                    // up command 3.
                    if( deviceType != null && connectionType != null && deviceType.isWhiteboard() && !connectionType.isUSB() ){
                        softkeys += 1;
                    }
                    IDeviceCommand command = commandMap.get( softkeys );
                    if (command != null) {
                        command.execute( device );
                    }
                    // Logged whether or not a command was found.
                    logger.info("Non-hijackable softkey message: "+softkeys);
                } else if( message instanceof TouchMessage){
                    TouchMessage tm = ( TouchMessage) message;
                    // Slots are tested in order from primary to sixth, so a message reporting
                    // several indexes goes only to the first match.
                    if( tm.isPrimary() ){
                        //send the message to the primary device client
                        if (primaryApp != null && primaryHijackThread != null && primaryHijackThread.isConnected()) {
                            // The message is stamped with the device ID before sending.
                            message.setDeviceID( device.getDeviceId() );
                            // A suffix gives each slot its own filter name; a device named Board
                            // uses "Board-P" here.
                            primaryFilter.setName( String.format( "%s-P", device.getDisplayName() ) );
                            // A message with buttons equal to zero is always sent, even when the
                            // filter would drop it, so a release always reaches the client.
                            if( message.getButtons() == 0  ||  !primaryFilter.isFiltered() ){
                                primaryApp.sendMessageToClient(message);
                                if( message.getButtons() == 0 ){
                                    //send proximity messaage
                                    message.setProximity( false );
                                    primaryApp.sendMessageToClient(message);
                                }
                            }else{
                                logger.config("not sending to client " + message );
                            }
                        }
                    }else if( tm.isSecondTouch() ){
                        //send the message to the second touch device client
                        if (secondaryApp != null && secondaryHijackThread != null && secondaryHijackThread.isConnected()) {
                            message.setDeviceID( device.getDeviceId() );
                            secondaryFilter.setName( String.format( "%s-S", device.getDisplayName() ) );
                            if( message.getButtons() == 0  ||  !secondaryFilter.isFiltered() ){
                                secondaryApp.sendMessageToClient(message);
                                if( message.getButtons() == 0 ){
                                    //send proximity messaage
                                    message.setProximity( false );
                                    secondaryApp.sendMessageToClient(message);
                                }
                            }else{
                                logger.config("not sending to client " + message );
                            }
                        }
                    }else  if( tm.isThirdTouch() ){
                        //send the message to the third touch device client
                        if (thirdApp != null && thirdHijackThread != null && thirdHijackThread.isConnected()) {
                            message.setDeviceID( device.getDeviceId() );
                            thirdFilter.setName( String.format( "%s-T", device.getDisplayName() ) );
                            if( message.getButtons() == 0  ||  !thirdFilter.isFiltered() ){
                                thirdApp.sendMessageToClient(message);
                                if( message.getButtons() == 0 ){
                                    //send proximity messaage
                                    message.setProximity( false );
                                    thirdApp.sendMessageToClient(message);
                                }
                            }else{
                                logger.config("not sending to client " + message );
                            }
                        }
                    }else  if( tm.isFourthTouch() ){
                        //send the message to the fourth touch device client
                        if (fourthApp != null && fourthHijackThread != null && fourthHijackThread.isConnected()) {
                            message.setDeviceID( device.getDeviceId() );
                            fourthFilter.setName( String.format( "%s-F", device.getDisplayName() ) );
                            if( message.getButtons() == 0  ||  !fourthFilter.isFiltered() ){
                                fourthApp.sendMessageToClient(message);
                                if( message.getButtons() == 0 ){
                                    //send proximity messaage
                                    message.setProximity( false );
                                    fourthApp.sendMessageToClient(message);
                                }
                            }else{
                                logger.config("not sending to client " + message );
                            }
                        }
                    }else  if( tm.isFifthTouch() ){
                        //send the message to the fifth touch device client
                        if (fifthApp != null && fifthHijackThread != null && fifthHijackThread.isConnected()) {
                            message.setDeviceID( device.getDeviceId() );
                            fifthFilter.setName( String.format( "%s-5", device.getDisplayName() ) );
                            if( message.getButtons() == 0  ||  !fifthFilter.isFiltered() ){
                                fifthApp.sendMessageToClient(message);
                                if( message.getButtons() == 0 ){
                                    //send proximity messaage
                                    message.setProximity( false );
                                    fifthApp.sendMessageToClient(message);
                                }
                            }else{
                                logger.config("not sending to client " + message );
                            }
                        }
                    }else  if( tm.isSixthTouch() ){
                        //send the message to the sixth touch device client
                        if (sixthApp != null && sixthHijackThread != null && sixthHijackThread.isConnected()) {
                            message.setDeviceID( device.getDeviceId() );
                            sixthFilter.setName( String.format( "%s-6", device.getDisplayName() ) );
                            if( message.getButtons() == 0  ||  !sixthFilter.isFiltered() ){
                                sixthApp.sendMessageToClient(message);
                                if( message.getButtons() == 0 ){
                                    //send proximity messaage
                                    message.setProximity( false );
                                    sixthApp.sendMessageToClient(message);
                                }
                            }else{
                                logger.config("not sending to client " + message );
                            }
                        }
                    }else{
                        // Reached for a touch message that reports none of the six indexes.
                        logger.config("not sending to client " + message );
                    }
                }
            }
        } catch ( Exception ex) {
            // Any exception, including one from a command or from sending, ends hijack mode for
            // the device.
            ex.printStackTrace();
            logger.severe( "Exception encountered in hijacked device, unhijacking device: " + device.getDeviceType().getDisplayName() + "\r\n Device id: " + deviceID ) ;
            device.unsetHijackMode();
        }
    }

    /**
     * Without a Calibrate object the coordinates stay raw; otherwise X and Y are remapped against
     * the message's maximum X and Y.
     */
    private void calibrateMessage(DeviceMessage message, IPointerDevice device) {
        Calibrate calibrate = device.getCalibrate();
        if (calibrate != null) {
            Point p = calibrate.calibratePoints(message.getX(), message.getY(), message.getMaxX(), message.getMaxY());
            message.setX(p.x);
            message.setY(p.y);
        }
    }

    public int getHijackListenerPort() {
        return primaryListenerPort;
    }

    /**
     * All six threads are built around the current applications before any of them starts. If one
     * start throws IOException, the threads already started keep running, while the later ones
     * stay unstarted and their ports stay -1.
     */
    public void startHijackListenerThread() throws IOException {
        primaryHijackThread = new DeviceHijackListenerThread( primaryApp );
        secondaryHijackThread = new DeviceHijackListenerThread( secondaryApp );
        thirdHijackThread = new DeviceHijackListenerThread( thirdApp );
        fourthHijackThread = new DeviceHijackListenerThread( fourthApp );
        fifthHijackThread = new DeviceHijackListenerThread( fifthApp );
        sixthHijackThread = new DeviceHijackListenerThread( sixthApp );
        primaryListenerPort = primaryHijackThread.start();
        secondaryListenerPort = secondaryHijackThread.start();
        thirdListenerPort = thirdHijackThread.start();
        fourthListenerPort = fourthHijackThread.start();
        fifthListenerPort = fifthHijackThread.start();
        sixthListenerPort = sixthHijackThread.start();
    }

    /**
     * The applications are replaced before the threads are shut down. Each thread is nulled after
     * shutdown, so a second call, or a call before starting, only replaces the applications. Port
     * fields keep their last values.
     */
    public void killHijackListenerThreads() {
        primaryApp = new WorkSpaceApplication( "1" );
        secondaryApp = new WorkSpaceApplication( "2" );
        thirdApp = new WorkSpaceApplication( "3" );
        fourthApp = new WorkSpaceApplication( "4" );
        fifthApp = new WorkSpaceApplication( "5" );
        sixthApp = new WorkSpaceApplication( "6" );
        if( primaryHijackThread !=  null ){
            primaryHijackThread.shutdown();
            primaryHijackThread = null;
        }
        if( secondaryHijackThread !=  null ){
            secondaryHijackThread.shutdown();
            secondaryHijackThread = null;
        }
        if( thirdHijackThread !=  null ){
            thirdHijackThread.shutdown();
            thirdHijackThread = null;
        }
        if( fourthHijackThread !=  null ){
            fourthHijackThread.shutdown();
            fourthHijackThread = null;
        }
        if( fifthHijackThread !=  null ){
            fifthHijackThread.shutdown();
            fifthHijackThread = null;
        }
        if( sixthHijackThread !=  null ){
            sixthHijackThread.shutdown();
            sixthHijackThread = null;
        }
    }

    /**
     * The thread for the chosen slot is not null-checked, so killing a slot twice or before
     * startHijackListenerThread throws NullPointerException.
     */
    public void killHijackListenerThread( int listenerIndex ) {
        switch( listenerIndex ){
            case 1:
                primaryApp = new WorkSpaceApplication( "1" );
                primaryHijackThread.shutdown();
                primaryHijackThread = null;
                break;
            case 2:
                secondaryApp = new WorkSpaceApplication( "2" );
                secondaryHijackThread.shutdown();
                secondaryHijackThread = null;
                break;
            case 3:
                thirdApp = new WorkSpaceApplication( "3" );
                thirdHijackThread.shutdown();
                thirdHijackThread = null;
                break;
            case 4:
                fourthApp = new WorkSpaceApplication( "4" );
                fourthHijackThread.shutdown();
                fourthHijackThread = null;
                break;
            case 5:
                fifthApp = new WorkSpaceApplication( "5" );
                fifthHijackThread.shutdown();
                fifthHijackThread = null;
                break;
            case 6:
                sixthApp = new WorkSpaceApplication( "6" );
                sixthHijackThread.shutdown();
                sixthHijackThread = null;
                break;
            // Indexes outside 1 to 6, including 0 and negative values, throw.
            default:
                throw new IllegalStateException("Cannot kill above sixth touch listener port from a six touch device.");
        }
    }

    /**
     * Always false for this processor.
     */
    public boolean canAcceptSubscriptions() {
        return false;        
    }
}
