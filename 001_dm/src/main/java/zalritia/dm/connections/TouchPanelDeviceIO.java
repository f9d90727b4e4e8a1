/*
 * Connects a touch panel through static NativeTouchPanel calls and turns the touch points reported
 * to it into DeviceMessages. Points arrive through the static drawData method, which builds
 * messages and puts them on a static queue; getMessage and hasInput read that queue without
 * blocking. The queue and the panel size are static, so every instance shares them, and
 * initializeDevice must run first so that messages carry the real maxX and maxY. A release (status
 * 3) is followed by an extra message with buttons and proximity cleared.
 */
package zalritia.dm.connections;

import zalritia.dm.connections.touchpanel.NativeTouchPanel;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.Utilities;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

public class TouchPanelDeviceIO extends NativeDeviceIO {

    private final static Logger logger = Logger.getLogger(TouchPanelDeviceIO.class.getName());

    /**
     * Static so that the static drawData and addMouseUpEvent can stamp the size on each message;
     * initializeDevice sets it, and all instances share it.
     */
    @SuppressWarnings("unused")
    private static int maxX;

    @SuppressWarnings("unused")
    private static int maxY;

    @Element(required = false)
    private String firmWareVersion = "";

    @Element(required = false)
    protected String friendlyName = "";

    @Element(required = false)
    protected String serialNumber = "";

    protected boolean isConfigured = false;

    @Element(required = false)
    private String deviceSizeDisplayString = "";

    /**
     * Unbounded, so put in drawData does not wait; shared by every instance and by the static
     * drawData.
     */
    private static BlockingQueue<DeviceMessage> deviceMessageQueue = new LinkedBlockingQueue<DeviceMessage>();

    private boolean performingFirmwareUpdate;

    // default constructor for simple framework
    @SuppressWarnings("unused")
    private TouchPanelDeviceIO() {
    }

    public TouchPanelDeviceIO(long handle) {
        super(handle);
    }

    public boolean isPerformingFirmwareUpdate() {
        return performingFirmwareUpdate;
    }

    public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
        this.performingFirmwareUpdate = performingFirmwareUpdate;
    }

    @Override
    public DeviceMessage getMessage() {
        DeviceMessage nextMessage = null;

        if (!deviceMessageQueue.isEmpty()) {
            nextMessage = deviceMessageQueue.poll();
            logger.config("returning DeviceMessage=" + nextMessage);
        }
        return nextMessage;
    }

    @Override
    public void sendMessage(byte[] data) {
        //do nothing
    }

    @Override
    public String getDeviceSizeDisplayString() {
        return deviceSizeDisplayString;
    }

    /**
     * Returns null whatever firmWareVersion holds.
     */
    public String getFirmWareVersion() {
        return null;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    /**
     * Clears the queue first, so points recorded before the switch are not delivered after it;
     * always returns true.
     */
    public boolean activateAbsoluteMode() {
        int status = 0;
        logger.config("activate absolute mode.");
        deviceMessageQueue.clear();
        NativeTouchPanel.activateAbsoluteMode();
        return true;
    }

    /**
     * Unlike activateAbsoluteMode, this keeps the queue and does not read its argument; always
     * returns true.
     */
    public boolean activateMouseMode(boolean sendLowLevelCommands) {
        int status = 0;
        logger.config("activate mouse mode.");

        NativeTouchPanel.activateMouseMode();
        return true;
    }

    public boolean isMouseModeDevice() {
        return true;
    }

    public boolean hasInput() throws IOException {
        return !deviceMessageQueue.isEmpty();
    }

    /**
     * Reads the panel size first so later messages carry it, then stores the serial number as a
     * hex string built from offset 0 with length 16, then switches to mouse mode. Any exception is
     * printed and swallowed, so nothing is thrown despite the throws clause, and fields not yet
     * set keep their previous values.
     */
    public void initializeDevice() throws IOException {
        try {
            maxX = NativeTouchPanel.getMaxX();
            maxY = NativeTouchPanel.getMaxY();

            //serial number
            byte[] serNum = NativeTouchPanel.getUniqueId();

            if (serNum != null) {
                serialNumber = Utilities.byteArrayToHexString(serNum, 0, 16);
                logger.config("serialNumber =" + serialNumber);
            }

            // when device is initialized, activate as a mouse
            activateMouseMode(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDeviceMessageParser(IDeviceMessageParser deviceMessageParser) {
        // do nothing
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Builds one message per reported point. Any positive status sets proximity, and buttons is 1
     * for positive statuses other than 3. For status 3 at (100, 200), two messages are queued:
     * buttons 0 with proximity true, then buttons 0 with proximity false. A status of 0 or less
     * gives buttons 0 and no proximity.
     */
    public static void drawData(int dataPoint, int status, int x, int y) {

        logger.config("drawData called dataPoint=" + dataPoint + ", status=" + status
                + ", x=" + x + ", y=" + y);
        DeviceMessage message = new DeviceMessage();
        message.setDeviceType(DeviceType.TOUCHPANEL);
        message.setMaxX(maxX);
        message.setMaxY(maxY);
        message.setMessageType(8);
        message.setX(x);
        message.setY(y);
        message.setButtons((status > 0 && status != 3) ? 1 : 0);
        message.setProximity(status > 0);

        // A dataPoint other than 1 or 2 gets TABLET_TRANSDUCER_NONE.
        switch (dataPoint) {
            case 1:
                message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING);
                break;
            case 2:
                message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_DUAL_PEN);
                break;
            default:
                message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_NONE);
                break;
        }

        try {
            deviceMessageQueue.put(message);
            // status 3 is a release: queue an extra message with no buttons and no proximity
            if (status == 3) {
                addMouseUpEvent(x, y, message.getTransducer());
            }
        } catch (Exception iex) {
            logger.log(Level.INFO, "Unexpected exception while adding an object to the queue!{0}", iex.getMessage());
        }
    }

    /**
     * Copies the position, size and transducer of the releasing point, so the extra message
     * differs from it only in buttons 0 and proximity false.
     */
    private static void addMouseUpEvent(int x, int y, TabletTransducer transducer) throws Exception {
        DeviceMessage message = new DeviceMessage();
        message.setDeviceType(DeviceType.TOUCHPANEL);
        message.setMaxX(maxX);
        message.setMaxY(maxY);
        message.setMessageType(8);
        message.setX(x);
        message.setY(y);
        message.setTransducer(transducer);
        message.setButtons(0L);
        message.setProximity(false);
        deviceMessageQueue.put(message);
    }

}
