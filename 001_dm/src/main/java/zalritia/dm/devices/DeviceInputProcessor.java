/*
 * Turns device messages into cursor movement, pen button events and soft key commands for pointer
 * devices. processMessage drops non-primary touch contacts and lets an inactive device claim the
 * active role. It then passes position data to processXYDataMessage and maps soft key indexes to
 * commands. Button changes are compared with the previous button mask and become pen down, pen up
 * and double tap events for the pen listeners, while a latched transducer and a miss counter
 * decide which pen moves the cursor. Per-instance state such as the previous position and the
 * button mask depends on message order. The double-click thresholds are static and shared by all
 * instances, and the hijack methods refuse to work here.
 */
package zalritia.dm.devices;

import zalritia.dm.ApplicationProperties;
import zalritia.dm.ICursorController;
import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.DeviceAdvanceMessageData;
import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.ApplicationLauncher;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceInputProcessor implements InputProcessor
{
    protected Map<Integer, IDeviceCommand> commandMap;
    /**
     * Button mask from the last processed message: bits 1 and 8 count as the tip, 2 as the lower
     * button and 4 as the upper button; 0 means nothing is held.
     */
    private int previousButtonState = 0;
    /**
     * Last transducer reported through fireTransducerChange; it is kept so the same transducer is
     * not reported again.
     */
    private TabletTransducer previousTransducerState;  // used to fire off event 
    /**
     * Last cursor position, -1 before the first move; each new message is compared with it so
     * unchanged positions are skipped.
     */
    private int previousX = -1, previousY = -1;
    /**
     * Position recorded at the last tip release; withinRadius measures the next release from it.
     */
    private int previousXButtonUpPosition = -1;
    private int previousYButtonUpPosition = -1;
    /**
     * Transducer currently allowed to move the cursor; null until a message with a real transducer
     * is latched by setActivePen.
     */
    private TabletTransducer transducerType = null;
    /**
     * Messages seen from other transducers since the latched one was last seen.
     */
    private int penDoesNotExistCount = 0;
    private static final int MAX_PEN_DOES_NOT_EXIST = 50;
    private static final Logger logger = Logger.getLogger(DeviceInputProcessor.class.getName());
    /**
     * Set when the small eraser is detected and cleared when the tip is released; while it is set,
     * processXYDataMessage stops reporting the message's own transducer, so the small eraser
     * change stays in effect.
     */
    private boolean eraseModeEnabled = false;
    List<IPenListener> penListeners = new ArrayList<IPenListener>();

    /**
     * Decides, by device display name, whether cursor moves are suppressed.
     */
    private InputProcessorFilter filter = new InputProcessorFilter();

    /**
     * Static, so calling setDoubleClickTimeout or setDoubleClickRadius on any instance changes the
     * thresholds for every instance.
     */
    private static int mouseDoubleClickThreshold = 500;
    private static int mouseRadiusThreshold = 100;
    /**
     * Time of the last single tip release in milliseconds; 0 means no release is waiting to become
     * a double tap.
     */
    private long mouseUpClickTime = 0;

    public DeviceInputProcessor(ICommandMap commands)
    {
        // The PenEventHandler singleton is the only registered listener.
        penListeners.add(PenEventHandler.getInstance());
    }

    public boolean isHijackProcessor() { return false; }

    /** 
     * Processes a data or status message received from a device.
     */
    public void processMessage(DeviceMessage message, IPointerDevice device) throws IOException 
    {
        // Only process one finger in mouse mode. 
        if ((device.getDeviceType().isTouchDevice())
             && (!message.getTransducer().isPrimary()))
        {

            logger.config("Not processing messages other than primary touch in mouse mode. message: " + message);

            return;
        }

        // Any failure below is logged at SEVERE and swallowed, so it does not reach the caller.
        try {
            ICursorController controller = device.getCursorController();

            if (message != null) {
                // Lets a message that bypasses the active state, or that has just made the device
                // active, be processed in this same call.
                boolean active = false;
            
                // If this device is not active, see if it can become active by 
                // examining the message data.
                if (!device.isActiveDevice()) {
                    // A bypass message is processed without the device taking the active role.
                    active = isMessageBypassActiveState(message);
                    if (!active) {
                        active = becomeActive(message, device);
                    }
                }

                // If this device is active, process the message.
                if (device.isActiveDevice() || active) {

                    // Position data is only processed while the device is in proximity.
                    if (message.getProximity()) {
                        processXYDataMessage(device, message, controller);
                    }

                    // Softkeys
                    if (message.getSoftkeys() != -1) {

                        int keyIndex = message.getSoftkeys();
                        
                        DeviceType deviceType = device.getDeviceType();
                        ConnectionType connectionType = device.getConnectionType();
                        
                        // For a whiteboard device that is not connected through USB,
                        // the soft key index is incremented by one.
                        if ((deviceType != null) && (connectionType != null)) {
                            if (deviceType.isWhiteboard() && !connectionType.isUSB()) {
                                // Example: soft key 2 from a whiteboard on a non-USB connection
                                // looks up command 3.
                                keyIndex++;
                            }
                        }                  
                        
                        ICommandMap cmdMap = device.getCommandMap();
                        
                        if (cmdMap != null) {
                            Map<Integer, IDeviceCommand> commandMap = cmdMap.getCommandMap();

                            // An index with no mapped command does nothing, although it is still
                            // logged below.
                            IDeviceCommand command = commandMap.get(Integer.valueOf(keyIndex));

                            if (command != null) {
                                // Curtain, keyboard and spotlight are launched here; any other
                                // command runs its own execute.
                                if (!executeDirectly(command))
                                    command.execute(device);
                            }
                        }

                        logger.log(Level.CONFIG, "Softkey index: " + keyIndex);
                    }

                    MobiTouchMessageProcessor.processMobiTouchMessage(device, message);
                }
            }
        } catch(Exception e){
            logger.log(Level.SEVERE, "Unable to processMessage: ", e);
        }
    }

    /**
     * Returns true only when the message carries DeviceAdvanceMessageData that asks to bypass the
     * active state; missing data or any other data type gives false.
     */
    private boolean isMessageBypassActiveState(DeviceMessage message) {
        boolean result = false;
        Object data = null;

        if (message != null) {
            data = message.getAdvancedMessageDataObject();
            if (data != null && data instanceof DeviceAdvanceMessageData) {
                result = ((DeviceAdvanceMessageData)data).bypassActiveState();
            }
        }

        return result;
    }

    private void processXYDataMessage(IPointerDevice device, DeviceMessage message, ICursorController controller) {

        TabletTransducer transducer = message.getTransducer();

        // Runs first so that the transducer comparison below uses the latch as updated for this
        // message.
        setActivePen(message, controller);

        // If we're not in eraser mode, we can fire transducer change aggressively.
        if (!eraseModeEnabled)
            fireTransducerChange(device, transducer);

        // Only the latched transducer moves the cursor, and only when X or Y changed, so a second
        // pen in range does not move it.
        if (transducerType == transducer && 
            (message.getX() != previousX || message.getY() != previousY)) {

            controller.setPosition(message.getX(), message.getY(), message.getMaxX(), message.getMaxY());

            previousX = message.getX();

            // A filtered device still updates the controller position but sends no mouse move.
            filter.setName(device.getDisplayName());
            if (!filter.isFiltered())
                controller.mouseMove();

        }

        // Clicks are handled here!
        processButtons(device, message, controller);

        previousY = message.getY();
    }

    /**
     * Executes the curtain, on-screen keyboard and spotlight commands directly.
     *  
     * @param cmd The command to execute
     * @return true if the command was executed here, false otherwise
     */
    private boolean executeDirectly(IDeviceCommand cmd) {
        // Starts as true and is cleared for a null command or for an action string that matches
        // none of the three localized names.
        boolean executed = true;

        if (cmd == null) {
            executed = false;
            logger.warning("executeDirectly(...): Argument for command was Null, execution failed.");
        }

        else if (cmd.getActionString().equalsIgnoreCase(DmResourceBundle.getString("CURTAIN")))
            ApplicationLauncher.openApplication(ApplicationProperties.getApplicationProperties().getCurtainLocation());

        else if (cmd.getActionString().equalsIgnoreCase(DmResourceBundle.getString("KEYBOARD")))
            ApplicationLauncher.openOnScreenKeyboard();

        else if (cmd.getActionString().equalsIgnoreCase(DmResourceBundle.getString("SPOTLIGHT")))
            ApplicationLauncher.openApplication(ApplicationProperties.getApplicationProperties().getSpotlightLocation());

        else
            executed = false;

        return executed;
    }

    /**
     * <p>Releases the tip, eraser, lower and upper buttons that were still down in the
     * previous message, firing the matching pen-up events, and resets the
     * button state.</p>
     * 
     * @param device - The device
     * @param controller - the cursor controller
     */
    public void clearButtons(IPointerDevice device, ICursorController controller) {
        // Nothing is released when no button was held; if the device or the controller is null,
        // the mask is left unchanged.
        if (previousButtonState != 0) {
            if (device != null && controller != null) {
                // Was the tip button down?  
                if ((previousButtonState & 1) == 1 || (previousButtonState & 8) == 8) {
                    // Bit 8 is released together with the tip, so erase mode ends here as well.
                    eraseModeEnabled = false;
                    fireOnPenUp(device, new PenEventArgs(PenButton.TIP, controller.getX(), controller.getY()));
                }

                // Was the lower button down?
                if ((previousButtonState & 2) == 2) {
                    fireOnPenUp(device, new PenEventArgs(PenButton.LOWER, controller.getX(), controller.getY()));
                }

                // Was the upper button down?
                if ((previousButtonState & 4) == 4) {
                    fireOnPenUp(device, new PenEventArgs(PenButton.UPPER, controller.getX(), controller.getY()));
                }

                previousButtonState = 0;
            }
        }
    }

    /*
     * Check if this device can become the active device.
     */
    private boolean becomeActive(DeviceMessage message, IPointerDevice device) {
        boolean active = false;
        IPointerDevice activeDevice = device.getActiveDevice();

        // A presenter device always takes over, and so does any device when none is active.
        if (activeDevice == null || device.isPresenter()) {
            fireActiveDevice(message, device);
            active = true;
        }
        else if (!activeDevice.isPresenter() && device != activeDevice) {
            DeviceType deviceType = device.getDeviceType();
            DeviceType activeDeviceType = activeDevice.getDeviceType();

            if (deviceType.getDevicePriority() > activeDeviceType.getDevicePriority()) {
                fireActiveDevice(message, device);
                active = true;
            }
        }
        
        // Pen-up events are fired for every button this processor still holds, so listeners never
        // see a press without a release across the switch.
        if (active) {
            // We only clear the prior buttons if this device is becoming active.
            clearButtons(device, device.getCursorController());
        }

        return active;
    }

    /* 
     * Notifies listeners and makes this device the active device.
     */
    private void fireActiveDevice(DeviceMessage message, IPointerDevice device) {
        TabletTransducer transducer = message.getTransducer();

        logger.info("Firing active device message: " + device.getDisplayName() 
                        + "[" + device.getDeviceId()
                        + "] TabletTransducer[" + transducer + "]");

        device.fireActiveDevice(transducer);
        device.setActiveDevice();

    }

    /**
     * Latches the first real transducer and keeps it while its messages keep arriving. Example:
     * with a pen latched, messages 1 to 50 from another transducer raise the counter to 50.
     * Message 51 clears the latch, and message 52 latches its own transducer unless it is
     * TABLET_TRANSDUCER_NONE. Any message from the latched pen in between resets the counter to 0.
     */
    private void setActivePen(DeviceMessage message, ICursorController controller) {

        if (transducerType == null && message.getTransducer() != TabletTransducer.TABLET_TRANSDUCER_NONE) {
            transducerType = message.getTransducer();
        }  
        else if (transducerType == message.getTransducer()) {
            // Same transducer as the active one. Reset the counter to zero.
            penDoesNotExistCount = 0;
        }
        // If the number of messages from a different transducer reaches the threshold,
        // then reset the tablet transducer object.
        else if (penDoesNotExistCount >= MAX_PEN_DOES_NOT_EXIST ) {

            penDoesNotExistCount = 0;
            transducerType = null;

        }
        else {

            // Count how many messages we see that are not from our active transducer.
            if (message.getTransducer() != transducerType)
                penDoesNotExistCount++;
        } 
        
    }

    /**
     * Runs only when the mask changes, so repeated identical masks fire no events; the new mask is
     * stored last because every handler compares against the previous one.
     */
    private void processButtons(IPointerDevice device, DeviceMessage message, ICursorController controller) {
        int buttons = (int)message.getButtons();

        if (previousButtonState != buttons) {

            // Eraser Check
            smallEraserCheck(message, device);

            // Tip button
            processTipButton(device, buttons, message, controller);

            // Lower button
            processLowerButton(device, buttons, controller);

            // Upper button (if it exists)
            processUpperButton(device, buttons, controller);

            previousButtonState = buttons;
        }
    }

    /**
     * Bits 1 and 8 both act as the tip: gaining either one fires pen down; otherwise, losing
     * either one is treated as a tip release. Example: a mask going from 0 to 1 fires pen down,
     * and from 1 to 0 goes to mouseButton1Up.
     */
    private void processTipButton(IPointerDevice device, int buttons, DeviceMessage message, ICursorController controller) {
        if (((previousButtonState & 1) != 1 && (buttons & 1) == 1) ||
            ((previousButtonState & 8) != 8 && (buttons & 8) == 8)) {

            fireOnPenDown(device, new PenEventArgs(PenButton.TIP, controller.getX(), controller.getY()));
        }
        else if (((previousButtonState & 1) == 1 && (buttons & 1) != 1) ||
                 ((previousButtonState & 8) == 8 && (buttons & 8) != 8)) {

            eraseModeEnabled = false;

            mouseButton1Up(device, controller, message.getX(), message.getY());
        }
    }

    private void processLowerButton(IPointerDevice device, int buttons, ICursorController controller) {

        // A lower button press fires only while bit 1 is clear, so a mask going from 0 to 3 fires
        // a tip down but no lower down; the release fires whatever the tip state.
        if ((buttons & 1) != 1 && (previousButtonState & 2) != 2 && (buttons & 2) == 2) {
            fireOnPenDown(device, new PenEventArgs(PenButton.LOWER, controller.getX(), controller.getY()));
        }
        else if ((previousButtonState & 2) == 2 && (buttons & 2) != 2) {
            fireOnPenUp(device, new PenEventArgs(PenButton.LOWER, controller.getX(), controller.getY()));
        }
    }

    private void processUpperButton(IPointerDevice device, int buttons, ICursorController controller) {

        // Same rule as the lower button, applied to bit 4.
        if ((buttons & 1) != 1 && (previousButtonState & 4) != 4 && (buttons & 4) == 4) {
            fireOnPenDown(device, new PenEventArgs(PenButton.UPPER, controller.getX(), controller.getY()));
        }
        else if ((previousButtonState & 4) == 4 && (buttons & 4) != 4) {
            fireOnPenUp(device, new PenEventArgs(PenButton.UPPER, controller.getX(), controller.getY()));
        }
    }

    // We fire an eraser change if and only if the small eraser was detected
    private boolean smallEraserCheck(DeviceMessage message, IPointerDevice device) {

        // The small eraser is detected either as the lower button held and then the tip added
        // (mask 2 to 3) or as a mask of exactly 8, unless the message already reports the large
        // eraser. It is called before previousButtonState is updated, so the previous mask is
        // still the old one.
        boolean transducerSetToSmallEraser = false;
        TabletTransducer tabletTransducer = message.getTransducer();
        long buttonState = message.getButtons();

        // Check if the user is using the small eraser
        if (tabletTransducer != TabletTransducer.TABLET_TRANSDUCER_ERASER_LARGE &&
            ((previousButtonState == 2 && buttonState == 3) || (buttonState == 8))) {
            tabletTransducer = TabletTransducer.TABLET_TRANSDUCER_ERASER_SMALL;
            transducerSetToSmallEraser = true;
            eraseModeEnabled = true;

            fireTransducerChange(device, tabletTransducer);
        }

        return transducerSetToSmallEraser;
    }

    private void fireTransducerChange(IPointerDevice device, TabletTransducer transducer) {
        // Reports only real changes, so a steady transducer is not sent again with every message.
        if (previousTransducerState != transducer) {
            device.fireActiveDevice(transducer);
            previousTransducerState = transducer;
        }
    }

    /**
     * <p>Handles a release of the tip button. Fires a double tap if the release
     * follows the previous release within the double click time and radius,
     * otherwise fires a pen up.</p>
     * 
     * @param device 
     * 
     * @return Always true
     */
    public boolean mouseButton1Up(IPointerDevice device, ICursorController controller, int x, int y) {
        long currentTime = System.currentTimeMillis();

        // This is the absolute gap since the last single release. While mouseUpClickTime is 0, the
        // gap equals the current time, far above the threshold, so that release counts as a single
        // click.
        long clickTime = currentTime - mouseUpClickTime;

        if (clickTime < 0) {
            clickTime *= -1;
        }

        PenEventArgs args = new PenEventArgs(PenButton.TIP, controller.getX(), controller.getY());
        
        // Check if this mouse up occurred within a certain distance of the 
        // previous mouse up and within a certain time frame to have had a 
        // double click.
        if (mouseDoubleClickThreshold > clickTime && withinRadius(x, y)) {
        	
            // Example with the defaults: a release 300 ms after the previous one and within 100
            // units of it fires a double tap.
            fireOnPenDoubleTap(device, args);
            logger.finest("process double click: " + clickTime);
            // Resetting to 0 makes the next release a single click, so three quick taps give one
            // double tap, not two.
            mouseUpClickTime = 0L;
        }
        else {
            fireOnPenUp(device, args);
            logger.finest("process single click: " + clickTime);
            mouseUpClickTime = currentTime;
        }
        
        // Store the x/y coordinates of this mouse up (to compare to the next mouse up)
        previousXButtonUpPosition = previousX;
        previousYButtonUpPosition = previousY;
        
        return true;
    }

    private boolean withinRadius(int x, int y) {
        // Euclidean distance, with the boundary counted as inside, so a distance of exactly 100
        // passes with the default radius; before the first release the reference point is (-1,
        // -1).
        double dist = Math.sqrt(Math.pow(previousXButtonUpPosition - x, 2) + 
                                Math.pow(previousYButtonUpPosition - y, 2));
        return (mouseRadiusThreshold >= dist);
    }

    /**
     * Milliseconds, compared with the gap between two tip releases.
     */
    public void setDoubleClickTimeout(int timeout) {
        mouseDoubleClickThreshold = timeout;
        System.out.println("setDoubleClickTimeout: " + mouseDoubleClickThreshold);
    }

    public void setDoubleClickRadius(int radius) {
        mouseRadiusThreshold = radius;
        System.out.println("setDoubleClickRadiust: " + mouseRadiusThreshold);
    }

    /**
     * Each hijack query logs a warning and then throws IllegalStateException, matching
     * isHijackProcessor returning false.
     */
    public int getSecondaryPenConnectionPort() {
        logger.log(Level.WARNING, "Secondary pen port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot call hijack methods on non-hijacked device");
    }

    public int getThirdTouchConnectionPort() {
        logger.log(Level.WARNING, "Third touch  port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot call hijack methods on non-hijacked device");
    }

    public int getFourthTouchConnectionPort() {
        logger.log(Level.WARNING, "Fourth touch  port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot call hijack methods on non-hijacked device");
    }

    public int getFifthTouchConnectionPort() {
        logger.log(Level.WARNING, "Fifth touch  port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot call hijack methods on non-hijacked device");
    }

    public int getSixthTouchConnectionPort() {
        logger.log(Level.WARNING, "Sixth touch port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot call hijack methods on non-hijacked device");
    }


    public void startHijackListenerThread() {
        logger.log(Level.WARNING, "HijackListenerThread start requested from non-hijacked device.");
        throw new IllegalStateException("Cannot call hijack methods on non-hijacked device");
    }

    public int getHijackListenerPort() {
        logger.log(Level.WARNING, "Hijack listener port requested from non-hijacked device.");
        throw new IllegalStateException("Cannot call hijack methods on non-hijacked device");
    }

    /**
     * Unlike the port and start methods, the kill methods only log and do not throw.
     */
    public void killHijackListenerThreads() {
        logger.log(Level.WARNING, "Cannot kill hijack threads -- this Device is not currently hijacked");
    }

    public void killHijackListenerThread(int port) {
        logger.log(Level.WARNING, "Cannot kill hijack threads -- this Device is not currently hijacked");
    }

    public boolean canAcceptSubscriptions() {
        return true;
    }

    /********************************************************
     * PEN EVENT HANDLING
     *******************************************************/
    private synchronized void fireOnPenDown(IPointerDevice device, IPenEventArgs eventArgs) {

        // All three fire methods lock this processor, so notifications are delivered one at a
        // time.
        for ( IPenListener penListener : penListeners) {
            penListener.onPenDown(device, eventArgs);
        }
    }

    private synchronized void fireOnPenUp(IPointerDevice device, IPenEventArgs eventArgs) {
        for ( IPenListener penListener : penListeners) {
           penListener.onPenUp(device, eventArgs);
        }
    }

    private synchronized void fireOnPenDoubleTap(IPointerDevice device, IPenEventArgs eventArgs) {
        for ( IPenListener penListener : penListeners) {
            penListener.onPenDoubleTap(device, eventArgs);
        }
    }

}
