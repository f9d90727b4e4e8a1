/*
 * Routes input from a single-pointer device in hijack mode, when its workspace application is
 * connected: softkey messages run commands from a softkey table, and all other messages are
 * calibrated, filtered and forwarded to one WorkSpaceApplication client behind a
 * DeviceHijackListenerThread. After either branch, pen button release transitions run commands
 * from the PenCommandMap singleton. startHijackListenerThread must run before forwarding can
 * happen, because forwarding also requires the listener thread to exist and be connected. Getters
 * for any port beyond the primary one always throw IllegalStateException, and any exception raised
 * while handling a message takes the device out of hijack mode.
 */
package zalritia.dm.devices;

import zalritia.dm.DeviceHijackListenerThread;
import zalritia.dm.IPointerDevice;
import zalritia.dm.Point;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SingleCursorHijackInputProcessor implements InputProcessor {

    private DeviceHijackListenerThread primaryHijackThread;
    private WorkSpaceApplication primaryPenApp;
    /**
     * Stays -1 until startHijackListenerThread stores the port returned by the listener thread's
     * start.
     */
    private int primaryListenerPort = -1;
    private static final Logger logger = Logger.getLogger(SingleCursorHijackInputProcessor.class.getName());
    private int deviceID;
    /**
     * Keyed by softkey code. Each message replaces it with the device's own map when the device
     * has one, and that replacement stays for later messages.
     */
    protected Map<Integer, IDeviceCommand> commandMap;
    /**
     * Button bitmask from the previous message that changed state; processButtons compares against
     * it to find release transitions.
     */
    private int previousButtonState = 0;
    /**
     * Renamed to the device's display name before each forwarded message; its isFiltered result
     * decides whether non-touch-panel messages are dropped.
     */
    private InputProcessorFilter filter = new InputProcessorFilter();

    /**
     * A null commandMap leaves the field null, so softkey messages skip the softkey branch and are
     * forwarded like pointer messages until a map is set.
     */
    public SingleCursorHijackInputProcessor(int deviceID, ICommandMap commandMap) {
        this.deviceID = deviceID;
        primaryPenApp = new WorkSpaceApplication();
        if (commandMap != null) {
            this.commandMap = commandMap.getCommandMap();
        }
    }

    /**
     * Only a primary listener exists here, so this and the other extra-port getters always throw.
     */
    public int getSecondaryPenConnectionPort() {
        throw new IllegalStateException("Cannot get secondary pen listener port from a single-pen device.");
    }

    public int getThirdTouchConnectionPort() {
        logger.log(Level.WARNING, "Third touch  port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot get third touch listener port from a single-pen device.");
    }

    public int getFourthTouchConnectionPort() {
        logger.log(Level.WARNING, "Fourth touch  port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot get fourth touch listener port from a single-pen device.");
    }

    public int getFifthTouchConnectionPort() {
        logger.log(Level.WARNING, "Fifth touch port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot get fifth touch listener port from a single-pen device.");
    }

    public int getSixthTouchConnectionPort() {
        logger.log(Level.WARNING, "Sixth touch port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot get sixth touch listener port from a single-pen device.");
    }

    /**
     * Unlike the constructor, a null argument is not checked and causes a NullPointerException.
     */
    public void setCommandMap( ICommandMap commandMap ){
        this.commandMap = commandMap.getCommandMap(); 
    }

    public boolean isHijackProcessor() {
        return true;
    }

    @Override
    public void processMessage(DeviceMessage tempMessage, IPointerDevice device) throws IOException {
        try {
            // The whole message is ignored, buttons included, unless the workspace application
            // reports a connection and the message is non-null.
            if (primaryPenApp != null && primaryPenApp.isConnected() && tempMessage != null) {
                if( device.getCommandMap() != null ){
                    this.commandMap = device.getCommandMap().getCommandMap();
                }
                // A softkeys value of -1 marks a message with no softkey pressed; softkey messages
                // are never sent to the client.
                if (tempMessage.getSoftkeys() != -1 && this.commandMap != null) {
                    int softkeys = tempMessage.getSoftkeys();
                    DeviceType deviceType = device.getDeviceType();
                    ConnectionType connectionType = device.getConnectionType();
                    // A whiteboard on a non-USB connection shifts the lookup key by one; softkey 3
                    // looks up command 4.
                    if( deviceType != null && connectionType != null && deviceType.isWhiteboard() && !connectionType.isUSB() ){
                        softkeys += 1;
                    }
                    IDeviceCommand command = commandMap.get(softkeys);
                    if (command != null) {
                        command.execute(device);
                    }
                    // Logged even when no command is mapped to the key.
                    logger.info("Non-hijackable softkey message: "+softkeys);
                } else {
                    filter.setName(device.getDisplayName());
                    // Calibration rewrites the message's X and Y in place, so the client receives
                    // calibrated coordinates.
                    calibrateMessage(tempMessage, device);
                    //send the message to that instructiencomm client
                    if (primaryHijackThread != null && primaryHijackThread.isConnected()) {
                        tempMessage.setDeviceID( device.getDeviceId() );
                        // Messages from a known device type that is not a touch panel go through
                        // the filter; touch-panel messages and messages with no device type are
                        // sent unfiltered.
                        if( tempMessage.getDeviceType() != null && !tempMessage.getDeviceType().isTouchPanel() ){
                            if( !filter.isFiltered() ){
                                primaryPenApp.sendMessageToClient(tempMessage);
                            }
                        }else{
                            primaryPenApp.sendMessageToClient(tempMessage);
                        }
                    }
                }
                // Runs for softkey and pointer messages alike, whether or not the message was
                // forwarded.
                processButtons(device, tempMessage);
                MobiTouchMessageProcessor.processMobiTouchMessage(device, tempMessage);
            }
        } catch (Exception ex) {
            logger.severe( "Exception encountered in hijacked device, unhijacking device: " + device.getDeviceType().getDisplayName() + "\r\n Device id: " + deviceID ) ;
            ex.printStackTrace();
            device.unsetHijackMode();
        }
    }

    /**
     * Handlers run only when the bitmask changes. previousButtonState is updated after both
     * handlers, so each sees the old state. Example: 0x06 followed by 0x00 fires both the lower
     * and the upper release.
     */
    private void processButtons(IPointerDevice pointerDevice, DeviceMessage message) {
        int buttonState = (int) message.getButtons();
        if (previousButtonState != buttonState) {
            processLowerButton(pointerDevice, buttonState);
            processUpperButton(pointerDevice, buttonState);
            previousButtonState = buttonState;
        }
    }

    /**
     * Fires when bit 0x02 is set in the previous state and clear in the new one. The first group
     * always holds whenever the second does, because both end with the same test. Example: 0x03
     * then 0x01 fires; 0x00 then 0x02 does not.
     */
    private void processLowerButton(IPointerDevice device, int buttonState) {
        //run the lower button command when that button is released
        if (((buttonState & 0x01) == 0x01 || (previousButtonState & 0x02) == 0x02 || (buttonState & 0x02) != 0x02)
                && (previousButtonState & 0x02) == 0x02 && (buttonState & 0x02) != 0x02) {
            // The command comes from the global pen command table, not from this processor's
            // softkey map.
            IDeviceCommand command = PenCommandMap.getInstance().getCommandMap().get(PenButton.LOWER.getValue());
            executeCommand(device, command);
            System.out.println("processLowerButton: button up");
        }

    }

    /**
     * Same transition rule as the lower button, applied to bit 0x04.
     */
    private void processUpperButton(IPointerDevice device, int buttonState) {
        //run the upper button command when that button is released
        if (((buttonState & 0x01) == 0x01 || (previousButtonState & 0x04) == 0x04 || (buttonState & 0x04) != 0x04)
                && (previousButtonState & 0x04) == 0x04 && (buttonState & 0x04) != 0x04) {
            IDeviceCommand command = PenCommandMap.getInstance().getCommandMap().get(PenButton.UPPER.getValue());
            executeCommand(device, command);
            System.out.println("processUpperButton: button up");
        }

    }

    /**
     * Commands whose action string matches the mouse right-click or double-click, ignoring case,
     * run as the workspace equivalents instead; a null command runs nothing.
     */
    private void executeCommand(IPointerDevice device, IDeviceCommand command) {
        if (isRightClick(command)) {
            //special case for right-click and double-click
            WorkspaceCommand.rightClick.execute(device);
        } else if (isDoubleClick(command)) {
            WorkspaceCommand.doubleClick.execute(device);
        } else if (command != null) {
            command.execute(device);
        }
    }

    /**
     * A null command makes getActionString throw. The exception is caught and logged as severe,
     * and false is returned.
     */
    private boolean isRightClick(IDeviceCommand command) {
        boolean result = false;
        try {
            result = MouseCommand.rightClick.getActionString().equalsIgnoreCase(command.getActionString());
        } catch (Exception ex) {
            logger.severe(ex.toString());
        }
        return result;
    }

    private boolean isDoubleClick(IDeviceCommand command) {
        boolean result = false;
        try {
            result = MouseCommand.doubleClick.getActionString().equalsIgnoreCase(command.getActionString());
        } catch (Exception ex) {
            logger.severe(ex.toString());
        }
        return result;
    }

    /**
     * Without a Calibrate object the message keeps its raw coordinates; with one, X and Y are
     * remapped using the message's maximum X and Y.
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
     * The thread serves the workspace application held at this moment, and its port becomes the
     * value of getHijackListenerPort.
     */
    public void startHijackListenerThread() throws IOException {
        primaryHijackThread = new DeviceHijackListenerThread(primaryPenApp);
        primaryListenerPort = primaryHijackThread.start();
    }

    /**
     * Does nothing to the thread if called before startHijackListenerThread.
     */
    public void killHijackListenerThreads() {
        // A fresh application replaces the old one for later messages; primaryListenerPort keeps
        // its last value.
        primaryPenApp = new WorkSpaceApplication();
        if (primaryHijackThread != null) {
            primaryHijackThread.shutdown();
        }
    }

    /**
     * Only index 1 exists. The thread is not null-checked, so calling this before
     * startHijackListenerThread throws NullPointerException.
     */
    public void killHijackListenerThread( int listenerIndex ) {
        if( listenerIndex == 1 ){
            primaryPenApp = new WorkSpaceApplication( "1" );
            primaryHijackThread.shutdown();
        }else{
            throw new IllegalStateException("Cannot kill above second touch listener port from a two touch device.");
        }
    }

    /**
     * Always false for this processor.
     */
    public boolean canAcceptSubscriptions() {
        return false;
    }

}
