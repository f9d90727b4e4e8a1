/*
 * Opens a USB device through a native instance handle, classifies it from its vendor id, product
 * id and maximum X value, and returns the matching device IO with a message parser attached.
 * connect creates the handle, validateDevice fills the shared deviceType field, and one branch per
 * device family builds the IO and usually initializes it. The handle stays open while the IO is in
 * use; it is destroyed by disconnect or when connect cannot produce an IO, and zero marks it as
 * released. isConnected and, off Windows, isPhysicalDevicePresent report the flag that connect and
 * disconnect maintain.
 */
package zalritia.dm.connections.usb;

import zalritia.dm.DeviceMessageParserFactory;
import zalritia.dm.IPointerDevice;
import zalritia.dm.InterfaceType;
import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.connections.RFRFCommDeviceIO;
import zalritia.dm.connections.TouchRFDeviceIO;
import zalritia.dm.connections.Touchboard2DeviceIO;
import zalritia.dm.connections.TouchboardDeviceIO;
import zalritia.dm.connections.USBDeviceIO;
import zalritia.dm.connections.USBRFCommDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.receivers.gen2.Gen2RfSrsHidDeviceIO;
import zalritia.dm.receivers.gen3.Gen3ReceiverDeviceIO;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

public class USBConnection implements IDeviceConnection {
    private static final Logger logger = Logger.getLogger(USBConnection.class.getName());
    /**
     * Zero means no native instance is held; disconnect destroys only non-zero handles.
     */
    private long nativeInstanceHandle;
    private String deviceUrl;
    private boolean isConnected = false;
    /**
     * Set by validateDevice and read through getDeviceType when connect picks the message parser.
     */
    private DeviceType deviceType;
    private int vendorID = -1;
    private int productID = -1;
    @Element(required = false)
    private final ConnectionType CONNECTION_TYPE = ConnectionType.USB;


    public USBConnection() {
    }

    /**
     * Returns null in any of these cases: the native instance cannot be created, the device cannot
     * be opened, or no branch produces a device IO.
     */
    public IDeviceIO connect(String addr) throws IOException {
        nativeInstanceHandle = 0;
        deviceUrl = addr;

        IDeviceIO deviceIO = null;

        logger.info("Creating native usb");
        nativeInstanceHandle = NativeUSB.createNativeUsbInstance();

        logger.info("Created " + nativeInstanceHandle);

        // A zero handle means the native instance was not created, so the method returns null
        // without opening anything.
        if (nativeInstanceHandle != 0) {
            if (NativeUSB.connectNativeUsb(nativeInstanceHandle, addr)) {
                // This local shadows the field, but validateDevice stores the same value in the
                // field, which getDeviceType reads further down.
                DeviceType deviceType = validateDevice();
                // The branches are tested in order and the first matching predicate picks the IO
                // class, so a type that satisfies several checks gets the earliest one.
                if (deviceType.isDualWhiteboard() || deviceType.isMobi()) {
                    deviceIO = new USBRFCommDeviceIO(nativeInstanceHandle);
                    deviceIO.setDeviceType(deviceType);
                    deviceIO.initializeDevice();
                    // A device that fails configuration is released at once via disconnect, which
                    // leaves deviceIO null and isConnected false.
                    if (!((RFCommDeviceIO) deviceIO).isConfigured()) {
                        deviceIO = null;
                        logger.info("Unable to configure device, release used resources : " + nativeInstanceHandle);
                        disconnect();
                    } else {
                        isConnected = true;
                    }

                } else if (deviceType.isTouchboard()) {
                    deviceIO = new TouchboardDeviceIO(nativeInstanceHandle);
                    deviceIO.setDeviceType(deviceType);
                    deviceIO.initializeDevice();
                    isConnected = true;
                } else if (deviceType.isTouchboard2()) {
                    deviceIO = new Touchboard2DeviceIO(nativeInstanceHandle);
                    deviceIO.setDeviceType(deviceType);
                    deviceIO.initializeDevice();
                    isConnected = true;
                } else if (deviceType.isTouchboardDfu()) {
                    // The IO class comes from the first listed pointer device whose IO reports a
                    // firmware update in progress. A Touchboard2 type gives Touchboard2DeviceIO,
                    // and any other type gives TouchboardDeviceIO.
                    List<IPointerDevice> pointerDeviceList = InputDeviceListModel.getInstance().getPointerDeviceList();
                    DeviceType dType = null;
                    for (IPointerDevice pointerDevice : pointerDeviceList) {
                        IPointerDeviceIO io = (IPointerDeviceIO) pointerDevice.getDeviceIO();
                        if (io != null && io.isPerformingFirmwareUpdate()) {
                            dType = pointerDevice.getDeviceType();
                            break;
                        }
                    }
                    // If no update is in progress, deviceIO stays null and null is returned. When
                    // a device is found, the IO keeps the DFU device type and initializeDevice is
                    // not called.
                    if (dType != null) {
                        if (dType.isTouchboard2()) {
                            deviceIO = new Touchboard2DeviceIO(nativeInstanceHandle);
                            deviceIO.setDeviceType(deviceType);
                            isConnected = true;
                        } else {
                            deviceIO = new TouchboardDeviceIO(nativeInstanceHandle);
                            deviceIO.setDeviceType(deviceType);
                            isConnected = true;
                        }
                    }
                } else if (deviceType.isRFCommHub()) {
                    deviceIO = new RFRFCommDeviceIO(nativeInstanceHandle);
                    deviceIO.setDeviceType(deviceType);
                    deviceIO.initializeDevice();
                    isConnected = true;
                } else if (deviceType.isWirelessTouch()) {
                    deviceIO = new TouchRFDeviceIO(nativeInstanceHandle);
                    deviceIO.setDeviceType(deviceType);
                    deviceIO.initializeDevice();
                    isConnected = true;
                } else if (deviceType.isReceiverGen3()) {
                    // Gen3 receivers are opened only when the PULSE_SCAN property is enabled;
                    // otherwise the handle is released and null is returned.
                    if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.PULSE_SCAN)) {
                        deviceIO = new Gen3ReceiverDeviceIO(nativeInstanceHandle);
                        ((Gen3ReceiverDeviceIO) deviceIO).setPid(NativeUSB.getNativeUsbPid(nativeInstanceHandle));
                        logger.info("Setting Gen3 Receiver nativeDeviceIO PID: " + Integer.toHexString(((Gen3ReceiverDeviceIO) deviceIO).getPid()));
                        if (!deviceType.isGen3RfBootloader()) {
                            deviceIO.initializeDevice();
                        }
                        isConnected = true;
                        deviceIO.setDeviceType(deviceType);
                    } else {
                        disconnect();
                        isConnected = false;
                    }
                } else if (deviceType.isGen2HID()) {
                    // Like the Gen3 branch, but with no property check and no case that skips
                    // initialization.
                    deviceIO = new Gen2RfSrsHidDeviceIO(nativeInstanceHandle);
                    ((Gen2RfSrsHidDeviceIO) deviceIO).setPid(NativeUSB.getNativeUsbPid(nativeInstanceHandle));
                    logger.info("Setting Gen2 HID Receiver nativeDeviceIO PID: " + Integer.toHexString(((Gen2RfSrsHidDeviceIO) deviceIO).getPid()));
                    deviceIO.initializeDevice();
                    isConnected = true;
                    deviceIO.setDeviceType(deviceType);
                } else if (deviceType != DeviceType.UNKNOWN) {
                    // The firmware version is read from the native handle and handed to the
                    // generic USBDeviceIO.
                    String firmwareVersion = NativeUSB.getNativeUsbFirmwareVersion(nativeInstanceHandle);
                    deviceIO = new USBDeviceIO(nativeInstanceHandle, firmwareVersion);
                    deviceIO.setDeviceType(deviceType);
                    deviceIO.initializeDevice();
                    isConnected = true;
                } else {
                    logger.info("No usb device on port: " + addr);
                }

                // The parser gets the device's maximum X when the IO exposes one, checking
                // IPointerDevice first and then USBDeviceIO; otherwise it gets 0.
                if (deviceIO != null) {
                    if (deviceIO instanceof IPointerDevice) {
                        deviceIO.setDeviceMessageParser(
                                DeviceMessageParserFactory.createUSBDeviceMessageParser(getDeviceType(),
                                        ((IPointerDevice) deviceIO).getMaxX()));
                    } else if (deviceIO instanceof USBDeviceIO) {
                        deviceIO.setDeviceMessageParser(
                                DeviceMessageParserFactory.createUSBDeviceMessageParser(getDeviceType(),
                                        ((USBDeviceIO) deviceIO).getMaxX()));
                    } else {
                        deviceIO.setDeviceMessageParser(
                                DeviceMessageParserFactory.createUSBDeviceMessageParser(getDeviceType(), 0));
                    }
                } else {
                    // Whatever handle remains is passed to destroy and then cleared to zero.
                    logger.severe("Unable to create a DeviceIO");
                    NativeUSB.destroyNativeUsbInstance(nativeInstanceHandle);
                    nativeInstanceHandle = 0;
                }
            } else {
                logger.severe("Unable to open device in NativeSupport");
                // The handle is destroyed and cleared to zero, so a later disconnect skips it.
                NativeUSB.destroyNativeUsbInstance(nativeInstanceHandle);
                nativeInstanceHandle = 0;
            }

        }
        return deviceIO;
    }

    public ConnectionType getConnectionType() {
        return CONNECTION_TYPE;
    }

    /**
     * Destroys the handle only when one is held, so a repeated call only logs. The connected flag
     * is cleared in both cases.
     */
    public void disconnect() {
        logger.info("Disconnecting from " + nativeInstanceHandle);
        if (nativeInstanceHandle != 0) {
            NativeUSB.destroyNativeUsbInstance(nativeInstanceHandle);
            logger.info("Disconnected from " + nativeInstanceHandle);
            nativeInstanceHandle = 0;
        } else {
            logger.info("Already disconnected, so ignoring disconnect");
        }
        isConnected = false;
    }

    public String getDeviceUrl() {
        return deviceUrl;
    }

    /**
     * Masking with 0xffff turns the signed shorts into unsigned ids before the lookup. For
     * example, a PID short of -32767 (bits 0x8001) becomes 32769, which is logged as 8001.
     */
    public DeviceType validateDevice(short vid, short pid, int maxX) {
        logger.info("xMax=" + maxX);
        deviceType = DeviceType.getDeviceType(vid & 0xffff, pid & 0xffff, maxX);
        logger.warning(String.format("Device Type: %s VID: %s PID: %s",
                deviceType.toString(), Integer.toHexString(vid & 0xffff),
                Integer.toHexString(pid & 0xffff)));
        try {
            // These checks use the raw shorts, which still match the int constants because every
            // constant is below 0x8000. They only log; the returned type stays UNKNOWN.
            if (deviceType == DeviceType.UNKNOWN && vid == 0x078c) {
                if (pid == 0x1008 || pid == 0x060d || pid == 0x0703 || pid == 0x0704) {
                    logger.severe("***** Device is an Insight360 device which is not recognized in Device Manager ******");
                } else {
                    logger.severe("***** Device is an zalriTia device but is not recognized in Device Manager ******");
                }
            }
        } catch (Exception e) {
        }

        return deviceType;
    }

    /**
     * Called only after connectNativeUsb succeeds; it reads the ids and maximum X from the open
     * handle and delegates the classification.
     */
    private DeviceType validateDevice() {
        short vid = NativeUSB.getNativeUsbVid(nativeInstanceHandle);
        short pid = NativeUSB.getNativeUsbPid(nativeInstanceHandle);
        int maxX = NativeUSB.readMaxX(nativeInstanceHandle);
        return validateDevice(vid, pid, maxX);
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isConnected() {

        return isConnected;
    }

    public int getInterfaceTypeID() {
        return InterfaceType.USB.getTypeID();
    }

    public int getVID() {
        return vendorID;
    }

    public int getPID() {
        return productID;
    }

    /**
     * Off Windows this returns the cached flag, so it reflects only what connect and disconnect
     * last set.
     */
    public synchronized boolean isPhysicalDevicePresent() {
        if (OSdetection.isWindowsOS()) {
            // Check if the device is physically still connected.
            return NativeUSB.isConnected(nativeInstanceHandle);
        } else {
            return isConnected;
        }
    }
}
