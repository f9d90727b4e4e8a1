/*
 * Turns raw reports read through a native USB handle from RF-connected devices into DeviceMessage
 * objects, and writes commands, names and firmware back through the same handle. getMessage reads
 * one report, chooses a parser from byte 0 (3 for device traffic, 4 for hub traffic) and byte 1
 * (message type). Several per-address maps, filled mainly from config messages, hold max values,
 * device types, feature sets, friendly names and firmware strings, and later data messages read
 * these maps. initializeDevice is expected to run first: it flushes pending input, sends
 * absolute-mode and configuration requests until a config reply is parsed, then for touch-type
 * devices queues extra replies that getMessage hands out before any live read. updateFirmware
 * holds readLockForFirmwareUpdate while it sends the erase command and waits for its
 * acknowledgement, so getMessage cannot take that reply; it then streams 32-byte packets,
 * optionally checking each packet's echo.
 */
package zalritia.dm.connections;

import zalritia.dm.IFriendlyNameChangedListener;
import zalritia.dm.connections.usb.NativeUSB;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.firmware.IProgressListener;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.receivers.gen2.ByteUtil;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * <code>RFCommDeviceIO</code> reads input from RF devices and represents them as a USB IO Device.
 */
public abstract class RFCommDeviceIO implements IPointerDeviceIO {

	protected final static Logger logger = Logger.getLogger( NativeDeviceIO.class.getName() );
	/**
	 * Length of the name field on the wire. Names are padded or truncated to it, generated unique
	 * IDs are cut to it, and the name bytes read from config messages span this many bytes from
	 * index 22.
	 */
	public final static int FRIENDLY_NAME_SIZE = 8;
	/**
	 * Compared with the hex rendering of the name bytes in a config message; on a match the device
	 * type's display name is used instead of the raw bytes.
	 */
	private final static String DEFAULT_FIRMWARE_NAME = "FFFFFFFFFFFFFFFF";
	
	/**
	 * Handle passed to every NativeUSB call. While it is 0, sendFriendlyNameMessage skips its
	 * write.
	 */
	protected long nativeInstanceHandle = 0;
	/**
	 * Set only by initializeDevice, from the result of parseConfigurationRequestMessage; it ends
	 * the retry loop there.
	 */
	protected boolean isConfigured = false;
	
	/**
	 * For devices where isDualWhiteboard() is true, this is set from the name bytes of the config
	 * message, or from generateUniqueId when those bytes do not parse as an int.
	 */
	@Element(required = false)
	protected String uniqueID = "";
	/**
	 * These flags are volatile so that values written by the thread running getMessage or the
	 * firmware update are visible to other threads. processAckMessage and processHubMessage set
	 * and clear the buffer flags; waitForAckOfEraseCommand sets useEcho.
	 */
	protected volatile boolean isBufferFullMessageReceived;
	protected volatile boolean outputBufferSlotsLow;
	protected volatile boolean useEcho;
	
	protected Object ioLock = new Object();
    protected LinkedBlockingQueue<ArrayList<byte[]>> commandBuffer = new LinkedBlockingQueue<ArrayList<byte[]>>();
    protected List<IProgressListener> listeners = new ArrayList<IProgressListener>();
    /**
     * Held by getMessage around its read and by updateFirmware around the erase command and the
     * wait for its acknowledgement, so the two never read the device at the same time.
     */
    protected Object readLockForFirmwareUpdate = new Object();
    
    @Element(required = false)
    protected DeviceType deviceType;
    
    @Element(required = false)
    private boolean locked;
    
    private int maxX;
	private int maxY;
	@Element(required = false)
	private int deviceAddress;
    @Element(required = false)
    protected String firmWareVersion;
    @Element(required = false)
    private String deviceSizeDisplayString;
    
    /**
     * These maps are keyed by the 32-bit device address taken from report bytes 2 to 5 and cast to
     * int. They are filled by config messages, cleared per address by removeDeviceAddress, and
     * shared between instances by copy.
     */
    private HashMap<Integer, ArrayList<Integer>> addressesToMaxValues;
    private HashMap<Integer, DeviceType> addressesToDeviceTypes;
    private HashMap<Integer, Boolean> addressesToJoinedDevices;
    private HashMap<Integer, String> addressesToFirmwareVersion;
    private HashMap<Integer, String> addressesToFriendlyName;
    /**
     * Feature byte 30 of a config message. Only the first value seen for an address is kept; bit 2
     * marks multitouch support and bit 3 the mouse mode.
     */
    private HashMap<Integer, Byte> addressesToFeatureSet;
    private HashMap<Integer, Integer> addressesToMouseMode;
    @Element(required = false)
    private String firmWareUpdaterReminderDate;
    
    /**
     * Holds replies collected during advancedInitialization. getMessage drains it before reading
     * from the device.
     */
    private BlockingQueue<byte[]> incomingInitMessageQueue = new LinkedBlockingQueue<byte[]>();
    /**
     * Static, so every instance shares one listener list. It is accessed only from the
     * synchronized static methods below.
     */
    private static List<IFriendlyNameChangedListener> friendlyNameChangedListeners = new ArrayList<IFriendlyNameChangedListener>();
    /**
     * Set by parseConfigurationRequestMessage and cleared by
     * fireFriendlyNameChangedEventWhenEnabled, so each parsed name is announced once.
     */
    protected boolean shouldFireFriendlyName = false;
    
    /**
     * Also used by readFromHardware as the millisecond limit above which a read that returned data
     * is logged.
     */
    protected static final int WRITE_INTERVAL = 5;
    protected String friendlyName;
 
    protected RFCommDeviceIO(){
    }
    
	/**
	 * All command writes except the firmware packets go through here. The firmware packets use
	 * NativeUSB.writeFirmwareCommand directly.
	 */
	protected void writeToHardware(long nativeInstanceHandle, char[] buffer){
		NativeUSB.writeCommand(nativeInstanceHandle, buffer);
		logger.config(String.format("Calling Thread (%s) Actually writting message.",Thread.currentThread().getName() ));

	}
	
	/**
	 * A null return means no report was available, and every caller treats it that way. Reads that
	 * return data after more than WRITE_INTERVAL ms are logged together with their bytes.
	 */
	protected byte[] readFromHardware(long nativeInstanceHandle){
		byte[] buffer = null;
		long currentTimeInMillis = System.currentTimeMillis();
		buffer = NativeUSB.readNativeUsbState(nativeInstanceHandle);
		long elapsedTime = System.currentTimeMillis() - currentTimeInMillis;

		if (elapsedTime > WRITE_INTERVAL && buffer != null) {
			logger.config(String.format(
					"Calling Thread (%s) Took more than 5ms to execute NativeUSB.readNativeUsbState(): %d\n%s",
					Thread.currentThread().getName(), elapsedTime,Utilities.byteArrayToHexString(buffer)));

		}
		
		return buffer;
	}
    
	/**
	 * Starts with empty per-address maps, clear buffer flags and empty strings for the version,
	 * size and reminder fields, so the getters return "" rather than null before any config
	 * message arrives.
	 */
	public RFCommDeviceIO(long nativeInstanceHandle)
	{
    	this.nativeInstanceHandle = nativeInstanceHandle;
    	
    	this.maxX = 0;
    	this.maxY = 0;
    	addressesToMaxValues = new HashMap<Integer, ArrayList<Integer>>();
    	addressesToDeviceTypes = new HashMap<Integer, DeviceType>();
    	addressesToJoinedDevices = new HashMap<Integer, Boolean>();
    	addressesToFirmwareVersion = new HashMap<Integer, String>();
    	addressesToFriendlyName = new HashMap<Integer, String>();
    	addressesToMouseMode = new HashMap<Integer, Integer>();
    	addressesToFeatureSet = new HashMap<Integer, Byte>();
    	isBufferFullMessageReceived = false;
    	outputBufferSlotsLow = false;
    	this.firmWareVersion = "";
    	this.deviceSizeDisplayString = "";
    	this.firmWareUpdaterReminderDate = "";

	}
	
	/**
     * (non-Javadoc)
     *
     * @see zalritia.dm.connections.IPointerDeviceIO#getMessage()
     */
    public DeviceMessage getMessage()
    {
    	DeviceMessage message = null;
    	byte[] buffer = null;
    	byte[] incomingBuffer = null;
    	// Queued init replies are served first, so the answers to the startup queries reach
    	// callers in the order they were collected. The lock keeps this read from taking the erase
    	// acknowledgement that updateFirmware is waiting for.
    	synchronized (readLockForFirmwareUpdate) {
    		if (!incomingInitMessageQueue.isEmpty()){
    			incomingBuffer = incomingInitMessageQueue.poll();
        	} else {
        		incomingBuffer = readFromHardware(nativeInstanceHandle);
        	}
		}
    	buffer = incomingBuffer;

		// When the read returns null, when a hub report arrives, or when a device report has an
		// unrecognised type byte, the method returns null.
		if(buffer != null)
		{
			boolean isProximity = getProximity(buffer);
			boolean shouldLogMessage = true;
			// For device reports byte 1 selects the parser. The checks run in this order and the
			// first match wins.
			if(isTabletMessage(buffer)){
				// This must be tested before isXYDataMessage, because multitouch reports also
				// carry type 8 and would otherwise be parsed as single-point data.
				if(isMultiXYDataMessage(buffer))
				{
					message = processMultiXYDataMessage(buffer, isProximity);
					shouldLogMessage = false;
				} else if(isXYDataMessage(buffer))
				{
					message = processXYDataMessage(buffer, isProximity);
					shouldLogMessage = false;
				} else if(isMenuMessage(buffer)){
					message = processMenuMessage(buffer);
				} else if(isConfigMessage(buffer))
				{
					message = processConfigMessage(buffer);
				} else if(isAckMessage(buffer)){
					message = processAckMessage(buffer);
				} else if(isTouchEventMessage(buffer)){
					message = processTouchEventMessage(buffer);
				} else if(isSketchDataMessage(buffer)){
					message = processSketchDataMessage(buffer);
					shouldLogMessage = false;
				} else if(isSoftkeyConfigMessage(buffer)){
					message = processSoftkeyConfigMessage(buffer);
				} else if(isStatusMessage(buffer)){
					message = processStatusMessage(buffer);
				} else if(isPowerDownMessage(buffer)){
					message = processPowerDownMessage(buffer);
				}
				// Position and sketch reports are frequent, so they skip the hex dump. Every other
				// device report is logged, including ones with an unknown type.
				if(shouldLogMessage){
					logger.config(Utilities.byteArrayToHexString(buffer));
				}
			}
			else if (isHubMessage(buffer)) {
				logger.info("What type of message am I? (" + buffer[0] + ")");
				processHubMessage(buffer);
			}

		}
    	
    	return message;
    }

	/**
	 * Type 22. The device type comes from the map filled by the config message, so it is null if
	 * no config message has been seen for this address.
	 */
	private DeviceMessage processPowerDownMessage(byte[] buffer) {
		DeviceMessage message = new DeviceMessage();
		message.setDeviceAddress(getDeviceAddress(buffer));
		message.setMessageType(buffer[1]);
		message.setPowerDown(true);
		message.setDeviceType(addressesToDeviceTypes.get((int) message.getDeviceAddress()));
		logger.info("Processing PowerDown Message: " + message.toString());
		return message;
	}

	private boolean isPowerDownMessage(byte[] buffer) {
		return buffer[1] == 22;
	}

	private DeviceMessage processStatusMessage(byte[] buffer) {
		DeviceMessage message = new DeviceMessage();
		message.setDeviceAddress(getDeviceAddress(buffer));
		message.setMessageType(buffer[1]);
		// The status payload is parsed from the whole buffer by DeviceStatusMessageData. Types 20
		// and 21 both end up here, and byte 1 is kept as the message type.
		message.setAdvancedMessageDataObject(DeviceStatusMessageData.buildNewDeviceStatusMessageData(buffer));
		message.setDeviceType(addressesToDeviceTypes.get((int) message.getDeviceAddress()));
		// setMaxXY runs after setDeviceType here, because it reads the message's device type to
		// choose between fixed and stored maximums.
		setMaxXY(message, buffer);
		logger.info("Processing DeviceStatusMessage: " + message.getAdvancedMessageDataObject().toString());
		return message;
	}

	private boolean isStatusMessage(byte[] buffer) {
		return buffer[1] == 20 || buffer[1] == 21;
	}

	private DeviceMessage processSoftkeyConfigMessage(byte[] buffer) {
		DeviceMessage message = new DeviceMessage();
		message.setDeviceAddress(getDeviceAddress(buffer));
		message.setMessageType(19);
		message.setAdvancedMessageDataObject(DeviceSoftkeyConfigMessageData.buildNewSoftkeyConfigMessage(buffer));
		setMaxXY(message, buffer);
		logger.info("Processing DeviceSoftkeyConfigMessage: " + message.getAdvancedMessageDataObject().toString());
		return message;
	}

	private boolean isSoftkeyConfigMessage(byte[] buffer) {
		return buffer[1] == 19;
	}

	private DeviceMessage processSketchDataMessage(byte[] buffer) {
		DeviceMessage message = new DeviceMessage();
		message.setDeviceAddress(getDeviceAddress(buffer));
		message.setMessageType(16);
		message.setAdvancedMessageDataObject(DeviceSketchMessageData.buildNewDeviceSketchMessageData(buffer));
		setMaxXY(message, buffer);
		return message;
	}

	private boolean isSketchDataMessage(byte[] buffer) {
		return buffer[1] == 16;
	}

	private DeviceMessage processTouchEventMessage(byte[] buffer) {
		DeviceMessage message = new DeviceMessage();
		message.setDeviceAddress(getDeviceAddress(buffer));
		message.setMessageType(17);
		message.setAdvancedMessageDataObject(DeviceTouchEventMessageData.buildNewDeviceTouchMessageData(buffer));
		setMaxXY(message, buffer);
		logger.info("Processing DeviceTouchEventMessage: " + message.getAdvancedMessageDataObject().toString());
		return message;
	}

	private boolean isTouchEventMessage(byte[] buffer) {
		return buffer[1] == 17;
	}

	/**
	 * Only type 11 hub reports are acted on. The flag stays set until an ack reports at least 12
	 * free slots.
	 */
	private void processHubMessage(byte[] buffer) {
		if (isBufferFullMessage(buffer)) {
			isBufferFullMessageReceived = true;
			logger.warning("Hub output buffer full message received.");
		}
	}
    
    /**
     * Also records this address as the most recent one, which getSerialNumber and
     * getDeviceAddress() return.
     */
    private DeviceMessage processAckMessage(byte[] buffer)
    {
    	DeviceMessage message = new DeviceMessage();
    	deviceAddress = (int) getDeviceAddress(buffer);
    	
    	int bufferSlotsAvailable = bufferSpaceAvailable(buffer);
		logger.info("Number of slots available in Hub output buffer: "
				+ bufferSlotsAvailable);
    	// The flags follow a hysteresis: 8 or fewer free slots set the low flag, and 12 or more
    	// clear both flags. With 9, 10 or 11 slots the previous state stays, so a count that
    	// wavers around one limit does not flip the flags each time.
    	if (bufferSlotsAvailable <= 8){
			outputBufferSlotsLow = true;
			logger.warning("Hub output buffer slots low.");
		} else if (bufferSlotsAvailable >= 12) {
			isBufferFullMessageReceived = false;
			outputBufferSlotsLow = false;
		}

		message.setDeviceAddress(deviceAddress);
		message.setDeviceType(addressesToDeviceTypes.get((int) getDeviceAddress(buffer)));
		message.setEmptyAck(true);
		message.setMessageType(1);

		return message;
    }
    
    /**
     * Process a config message, if applicable.
     */
    private DeviceMessage processConfigMessage(byte[] buffer)
    {
    	DeviceMessage message = new DeviceMessage();
    	// The maxX field must be updated before getDeviceType is called, because type code 8 is
    	// resolved by comparing maxX.
    	this.maxX = getMaxX(buffer);
    	this.maxY = getMaxY(buffer);
    	// The isTouchboard and isTouchboard2 types take their size text from their own device
    	// classes. Other types derive it from maxX and maxY.
    	if (getDeviceType(buffer).isTouchboard()){
    		setDeviceSizeDisplayStringForTouchboard();
    	} else if(getDeviceType(buffer).isTouchboard2()) {
    		setDeviceSizeDisplayStringForTouchboard2();
    	} else {
    		setDeviceSizeDisplayString();
    	}
    		
    	deviceAddress = (int) getDeviceAddress(buffer);
    	ArrayList<Integer> maxValues = new ArrayList<Integer>();
    	maxValues.add(maxX);
    	maxValues.add(maxY);
    	
    	// A later config message for the same address replaces both the stored max values and the
    	// device type.
    	addressesToMaxValues.put(deviceAddress, maxValues);
    	addressesToDeviceTypes.put(deviceAddress, getDeviceType(buffer));
    	
    	message.setDeviceAddress(deviceAddress);
		message.setMaxX(addressesToMaxValues.get(deviceAddress).get(0));
		message.setMaxY(addressesToMaxValues.get(deviceAddress).get(1));
		message.setDeviceType(addressesToDeviceTypes.get(deviceAddress));
    	message.setMessageType(6);
    	// The firmware string is kept per address here, and also in the firmWareVersion field by
    	// parseConfigurationRequestMessage.
    	addressesToFirmwareVersion.put(deviceAddress, getFirmWareVersionFromConfigMessage(buffer));
    	DeviceType deviceType = addressesToDeviceTypes.get(deviceAddress);
    	//Don't override the friendly names on dual whiteboards connected over RF
    	if (!(deviceType.isDualWhiteboard() && isConnectedRF())){
	    	String friendlyName = getFriendlyNameFromConfigMessage(deviceType, buffer);
	    	message.setFriendlyNameChanged(updateFriendlyName(deviceAddress, friendlyName));
    	}

    	// Byte 30 is only recorded the first time an address is seen. Later config messages cannot
    	// change the multitouch bit that isMultiXYDataMessage reads.
    	byte featureSet = buffer[30];

    	if(!addressesToFeatureSet.containsKey(deviceAddress)) {
    		addressesToFeatureSet.put(deviceAddress, featureSet);
    	}
    	
    	// Bit 3 of the feature byte is the mouse mode, so 0x08 gives 1 and 0 gives 0. The first
    	// value seen, or one set through setSavedMouseMode, is the saved one.
    	if (getDeviceType(buffer).isTouchboard2()) {
    		int mouseMode = (featureSet & 0x08) >> 3;
    		if(!addressesToMouseMode.containsKey(deviceAddress)) {
    			addressesToMouseMode.put(deviceAddress, mouseMode);
    		} 
    		else {
    			int savedMouseMode = addressesToMouseMode.get(deviceAddress);
    			// Only a change away from a saved value of 1 triggers the absolute-mode command,
    			// addressed with intToByteArray's big-endian form of the address.
    			if(savedMouseMode != mouseMode && savedMouseMode == 1) {
    				logger.info("sending absolute mode command to touchboard");
    				writeToHardware(nativeInstanceHandle, RFCommHIDMessageFactory.buildAbsoluteModeMessage(intToByteArray(deviceAddress)));
    			}
    		}
    	}
    	
    	// Runs last, so the address is marked joined only after its maps are filled.
    	validateRFDeviceJoinedByConfigMessage(buffer);
    	
    	return message;
    }
    
    /**
     * Softkey presses are type 7. The softkey bitmask is bytes 7 to 8, little-endian, and the
     * transducer is the low 7 bits of byte 6.
     */
    private DeviceMessage processMenuMessage(byte[] buffer)
    {
    	DeviceMessage message = new DeviceMessage();
    	
    	logger.config("" + Utilities.byteArrayToHexString(buffer));
    	
    	long deviceAddress = getDeviceAddress(buffer);
    	int softkey = getSoftkey(buffer);
    	
    	setDeviceType(message, buffer);

    	message.setDeviceAddress(deviceAddress);
    	message.setTransducer(TabletTransducer.getTabletTransducer(getTransducerID(buffer)));
    	message.setSoftkeys(softkey);
    	message.setMessageType(7);
    	setMaxXY(message,buffer);

    	return message;
    }
    
    /**
     * Single-point position report, type 8. X, Y, buttons and pressure come from fixed offsets 7
     * to 16.
     */
    private DeviceMessage processXYDataMessage(byte[] buffer, boolean isProximity)
    {
    	DeviceMessage message = new DeviceMessage();
    	
    	// Addresses whose stored type reports isTouchDevice() get a TouchMessage subclass.
    	// Otherwise, or when the address is not yet mapped, a plain DeviceMessage is used.
    	DeviceType deviceType = addressesToDeviceTypes.get((int) getDeviceAddress(buffer));
		if (deviceType != null && deviceType.isTouchDevice()) {
			message = new TouchMessage();
		}
		
    	message.setDeviceAddress(getDeviceAddress(buffer));
    	setDeviceType(message, buffer);
    	message.setTransducer(TabletTransducer.getTabletTransducer(getTransducerID(buffer)));
    	message.setProximity(isProximity);
    	message.setX(getX(buffer));
    	message.setY(getY(buffer));
    	message.setButtons(getButtons(message, buffer));
    	message.setPressure(getPressure(buffer));
    	setMaxXY(message, buffer); 
    	message.setMessageType(8);

    	return message;
    }

	/**
	 * Unpacks up to ten point descriptors into TouchMessages attached to one MultiTouchMessage.
	 * Each point gets the parent's address, type and maximums.
	 */
	private DeviceMessage processMultiXYDataMessage(byte[] buffer, boolean isProximity) {
		MultiTouchMessage multiTouchMessage = new MultiTouchMessage();
		multiTouchMessage.setProximity(isProximity);

		long deviceAddress = getDeviceAddress(buffer);
		multiTouchMessage.setDeviceAddress(deviceAddress);
		setDeviceType(multiTouchMessage, buffer);
		setMaxXY(multiTouchMessage, buffer);
		multiTouchMessage.setMessageType(14);
		List<DeviceMessage> touchMessages = multiTouchMessage.getTouchMessages();
		TouchMessage firstTouchMessage = null;

		// Byte 53 is the number of points reported. It is a signed byte, so a value of 0 or
		// anything at or above 0x80 stops the loop at once and leaves the list empty.
		byte touchCount = buffer[53];
		
		//The first point is kept to detect a right click together with the second point.
		for (int i = 0; i < 10; i++) {
			
			// The count compares against points added, not slots scanned. Empty slots (x and y
			// both 0) are skipped, so a point in slot 7 is still reached when only one point is
			// reported.
			if(touchMessages.size() >= touchCount) {
				break;
			}
			TouchMessage pointer = getXY(i, buffer);
			// If the second point lies exactly on the same X or the same Y as the first and within
			// 5 units on the other axis, the first point (already added to the list) gets button
			// value 4. The method then returns with only that point. For example, (100,200) and
			// (100,203) give a single point with buttons 4.
			if(i == 0) {
				firstTouchMessage = pointer;
			} else if(i == 1) {
				if(firstTouchMessage != null && pointer != null && isRightClick(firstTouchMessage, pointer)) {
					firstTouchMessage.setButtons(4L);
					return multiTouchMessage;
				}
			}

			// Null means the slot was empty. Empty slots are never added and do not count toward
			// touchCount.
			if (pointer != null) {
				pointer.setDeviceAddress(deviceAddress);
				pointer.setDeviceType(multiTouchMessage.getDeviceType());
				pointer.setMaxX(multiTouchMessage.getMaxX());
				pointer.setMaxY(multiTouchMessage.getMaxY());
				touchMessages.add(pointer);
			}
		}

		return multiTouchMessage;
	}

	/**
	 * Builds one point from descriptor slot index. It returns null when both coordinates are 0, so
	 * a real point at the origin cannot be told apart from an empty slot.
	 */
	private TouchMessage getXY(int index, byte[] buffer) {
		//Each touch point descriptor is six bytes long: status, transducer, X (2 bytes), Y (2 bytes)
		int MULTITOUCH_DESCRIPTOR_START_INDEX = 18;
		// Slot 0 has its status byte at 17, its transducer at 18, X at 19 to 20 and Y at 21 to 22.
		// Slot 9 has base 72 and reads up to index 76, so the buffer must hold at least 77 bytes.
		int base = MULTITOUCH_DESCRIPTOR_START_INDEX + (index * 6);

		int x1 = getByteAsUnsignedInt(buffer[base + 1]);
		int x2 = getByteAsUnsignedInt(buffer[base + 2]);
		int y1 = getByteAsUnsignedInt(buffer[base + 3]);
		int y2 = getByteAsUnsignedInt(buffer[base + 4]);

		// Coordinates are 16-bit little-endian. Bytes 0x34 and 0x12 give 0x1234, which is 4660.
		int x = (x2 << 8 | x1);
		int y = (y2 << 8 | y1);

		// A point at exactly (0,0) is treated as an empty slot.
		if (x > 0 || y > 0) {
			TouchMessage message = new TouchMessage();
			message.setX(x);
			message.setY(y);
			// Bit 0 of the status byte sets button value 1. Bit 1, below, is proximity.
			message.setButtons((buffer[base - 1] & 0x01) == 0x01 ? 0x01 : 0x00);
			// Check the proximity bit.
			message.setProximity((buffer[base - 1] & 0x02) == 0x02);
			
			message.setMessageType(8);

			// Transducer codes 0 to 9 map to the pen and numbered touch transducers. Any other
			// value becomes TABLET_TRANSDUCER_UNKNOWN.
			switch (buffer[base]) {
			case 0x00:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING);
				break;
			case 0x01:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_DUAL_PEN);
				break;
			case 0x02:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_THREE);
				break;
			case 0x03:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_FOUR);
				break;
			case 0x04:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_FIVE);
				break;
			case 0x05:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_SIX);
				break;
			case 0x06:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_SEVEN);
				break;
			case 0x07:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_EIGHT);
				break;
			case 0x08:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_NINE);
				break;
			case 0x09:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_TEN);
				break;
			default:
				message.setTransducer(TabletTransducer.TABLET_TRANSDUCER_UNKNOWN);
				break;
			}
			
			return message;
		}
		return null;
	}

	/**
	 * Gives the same result as b & 0xff. 0xF0, read as -16, becomes 240, and non-negative bytes
	 * pass through unchanged.
	 */
	public int getByteAsUnsignedInt(byte b) {
		return b < 0 ? b & 0xff : b;
	}

	/**
	 * Both checks use exact equality on one axis and a distance under 5 on the other. Points that
	 * differ on both axes, even by 1, never count as a right click.
	 */
	private boolean isRightClick(DeviceMessage point1, DeviceMessage point2) {
		int deltaTolerance = 0, AllowedDistance = 5;
		return Math.abs(point1.getX() - point2.getX()) == deltaTolerance && Math.abs(point1.getY() - point2.getY()) < AllowedDistance
				|| Math.abs(point1.getY() - point2.getY()) == deltaTolerance && Math.abs(point1.getX() - point2.getX()) < AllowedDistance;
	}

	/**
	 * Only RF connections record joins. The first config message for an address marks it true, and
	 * repeats leave the entry unchanged.
	 */
	private void validateRFDeviceJoinedByConfigMessage(byte[] buffer) {
		if(isConnectedRF()) {
			int deviceAddress = (int) getDeviceAddress(buffer);
    		if(!addressesToJoinedDevices.containsKey(deviceAddress)) {
    			addressesToJoinedDevices.put(deviceAddress, true);
    		}
		}
	}

	/**
	 * Lets subclasses preset the saved mouse mode that processConfigMessage compares against.
	 */
	protected void setSavedMouseMode(int deviceAddress, int mouseMode) {
		addressesToMouseMode.put(deviceAddress, mouseMode);
	}

	/**
     * Updates the friendly name if necessary and returns whether or not a change was made.
     */
    private boolean updateFriendlyName(int deviceAddress, String friendlyName){
    	boolean isFriendlyNameChanged = false;
    	if(addressesToFriendlyName.containsKey(deviceAddress)){
        	String savedFriendlyName = addressesToFriendlyName.get(deviceAddress);
        	// Both names are right-padded to FRIENDLY_NAME_SIZE before comparing, so "Lab" and
        	// "Lab" plus five spaces count as the same name and fire no change.
        	savedFriendlyName = Utilities.padStringRight(savedFriendlyName, FRIENDLY_NAME_SIZE);
        	String paddedFriendlyName = Utilities.padStringRight(friendlyName,FRIENDLY_NAME_SIZE);
			if(!savedFriendlyName.substring(0,FRIENDLY_NAME_SIZE).equals(paddedFriendlyName)){
				logger.config(String.format("Friendly Name changed from (%s) to (%s) for Device (%S)", savedFriendlyName, friendlyName, Integer.toHexString(deviceAddress)));
				addressesToFriendlyName.put(deviceAddress, friendlyName);
				isFriendlyNameChanged = true;
			}
    	} else {
    		logger.info(String.format("Friendly Name didn't exits for Device (%S), adding Friendly Name (%s)", Integer.toHexString(deviceAddress), friendlyName));
			addressesToFriendlyName.put(deviceAddress, friendlyName);
			isFriendlyNameChanged = true;
    	}
		return isFriendlyNameChanged;
    }
    
    /**
     * Addresses without a stored config get 0 for both maximums. Stored addresses whose type
     * reports isTouchboard2() get a fixed 32767, and all other stored addresses get the values
     * saved from their config message.
     */
    private void setMaxXY(DeviceMessage message, byte[] buffer)
    {
    	if(addressesToMaxValues.containsKey((int) getDeviceAddress(buffer)))
    	{
    		if (message.getDeviceType() !=null && message.getDeviceType().isTouchboard()) {
				message.setMaxX(8192);
				message.setMaxY(8192);
			}
			if (message.getDeviceType() !=null && message.getDeviceType().isTouchboard2()) {
				message.setMaxX(32767);
				message.setMaxY(32767);
			} else {
				
    		message.setMaxX(addressesToMaxValues.get((int) getDeviceAddress(buffer)).get(0));
    		message.setMaxY(addressesToMaxValues.get((int) getDeviceAddress(buffer)).get(1));
    			
			}
    	} else {
    		message.setMaxX(0);
    		message.setMaxY(0);
    	}
    }
    
    /**
     * Unmapped addresses get DeviceType.UNKNOWN rather than null, unlike the power-down, status
     * and ack paths, which copy the map lookup directly.
     */
    private void setDeviceType(DeviceMessage message, byte[] buffer)
    {
    	if (addressesToDeviceTypes
				.containsKey((int) getDeviceAddress(buffer))) {
			message.setDeviceType(addressesToDeviceTypes
					.get((int) getDeviceAddress(buffer)));
		} else {
			message.setDeviceType(DeviceType.UNKNOWN);
		}
    }
    
    /**
     * Pass along a parser, but unused in this class.
     *
     * (non-Javadoc)
     * @see zalritia.dm.connections.IPointerDeviceIO#setDeviceMessageParser(zalritia.dm.connections.IDeviceMessageParser)
     */
    public void setDeviceMessageParser(IDeviceMessageParser parser)
    {
    	//unused
    }

    /* (non-Javadoc)
     * @see zalritia.dm.connections.IPointerDeviceIO#hasInput()
     */
    public boolean hasInput()
    {
    	// Always true, so callers poll getMessage and treat a null result as "no data yet".
    	return true;
    }
    
    /**
     * Bytes 2 to 5 form an unsigned 32-bit little-endian address. Bytes 01 02 03 04 give
     * 0x04030201, which is 67305985.
     */
    private long getDeviceAddress(byte[] buffer)
    {
    	byte b1,b2,b3,b4;
    	b1 = buffer[2];
    	b2 = buffer[3];
    	b3 = buffer[4];
    	b4 = buffer[5];

    	long val = 0;
    	// Each byte is sign-extended when widened. Masking after each OR removes the extra 1 bits,
    	// so a byte of 0x80 adds 0x80 and not 0xFFFFFF80.
    	val |= b1;
    	val &= 0xFF;
    	val |= ((long) b2 << 8);
    	val &= 0xFFFF;
    	val |= ((long) b3 << 16);
    	val &= 0xFFFFFF;
    	val |= ((long) b4 << 24);
    	val &= 0xFFFFFFFFL;

    	return val;
    }
    
    private boolean isMenuMessage(byte[] buffer)
    {
    	return buffer[1] == 7;
    }
    
    /**
     * 24-bit little-endian value from bytes 7 to 9, using the same sign-clearing masks. 0x10,
     * 0x27, 0x00 give 10000. getMaxY reads bytes 10 to 12 the same way.
     */
    private int getMaxX(byte[] buffer)
    {
    	byte b1,b2,b3;
    	b1 = buffer[7];
    	b2 = buffer[8];
    	b3 = buffer[9];

    	int val = 0;
    	val |= b1;
    	val &= 0xFF;
    	val |= (b2 << 8);
    	val &= 0xFFFF;
    	val |= (b3 << 16);
    	val &= 0xFFFFFF;

    	return val;
    }
    
    private int getMaxY(byte[] buffer)
    {
    	byte b1,b2,b3;
    	b1 = buffer[10];
    	b2 = buffer[11];
    	b3 = buffer[12];

    	int val = 0;
    	val |= b1;
    	val &= 0xFF;
    	val |= (b2 << 8);
    	val &= 0xFFFF;
    	val |= (b3 << 16);
    	val &= 0xFFFFFF;

    	return val;
    }
    
    private boolean isConfigMessage(byte[] buffer)
    {
    	return buffer[1] == 6;
    }

    /**
     * A type-8 report with transducer 0x14 counts as multitouch if either the address's feature
     * byte has bit 2 set or byte 53 reports a positive point count.
     */
    private boolean isMultiXYDataMessage(byte[] buffer) {
		int deviceAddress = (int) getDeviceAddress(buffer);
		boolean hasMultitouchSupport = (addressesToFeatureSet.get(deviceAddress) != null && (addressesToFeatureSet.get(deviceAddress) & 0x04) >> 2 == 1);
		byte touchCount = buffer[53];
		return (hasMultitouchSupport || (touchCount > 0)) && buffer[1] == 8 && getTransducerID(buffer) == 0x14;
	}

	private boolean isXYDataMessage(byte[] buffer) {
		return buffer[1] == 8;
	}
    
    private boolean isAckMessage(byte[] buffer)
    {
    	return buffer[1] == 1;
    }

    private boolean isDisplayAckMessage(byte[] buffer) {
		return buffer[6] == 13;
	}

	private boolean isJoinAckMessage(byte[] buffer) {
		return buffer[6] == 5;
	}

	private boolean isDeviceCommandAckMessage(byte[] buffer) {
		return buffer[6] == 12;
	}
    
    private boolean isHubMessage(byte[] buffer)
    {
    	return buffer[0] == 4;
    }
    
    private boolean isBufferFullMessage(byte[] buffer) {
		return buffer[1] == 11;
	}
    
    //returns the number of slots available in the hub's output buffer.
    private int bufferSpaceAvailable(byte[] buffer) {
		// Byte 7 is read signed, so values of 0x80 and above come out negative and fall into the
		// "low" branch of processAckMessage.
		int bufferSpace = buffer[7];
		return bufferSpace;
	}
    
    private int getPressure(byte[] buffer)
    {
    	// The low byte is read unsigned. Example: 0x90, 0x01
    	// gives 144 + 256 = 400.
    	return (buffer[15] & 0xFF) + (buffer[16] * 256);
    }

    /**
     * Bytes 13 and 14 are combined as low plus 256 times high. The low byte is not masked here,
     * unlike in getPressure. Types reporting isTouchboard() keep only bit 0 of byte 13.
     */
    private int getButtons(DeviceMessage message,byte[] buffer)
    {
    	int buttons = buffer[13] + (buffer[14] * 256);
    	
    	if(message.getDeviceType()!= null && message.getDeviceType().isTouchboard()){
    		buttons =  buffer[13] & 0x1;
    	}
    	
    	return buttons;
    }
    
    /**
     * Position reports place Y at bytes 10 to 12, the same offsets getMaxY reads from config
     * messages. getX likewise mirrors getMaxX.
     */
    private int getY(byte[] buffer)
    {
    	byte b1,b2,b3;
    	b1 = buffer[10];
    	b2 = buffer[11];
    	b3 = buffer[12];

    	int val = 0;
    	val |= b1;
    	val &= 0xFF;
    	val |= (b2 << 8);
    	val &= 0xFFFF;
    	val |= (b3 << 16);
    	val &= 0xFFFFFF;

    	return val;
    }
    
    private int getX(byte[] buffer)
    {
    	byte b1,b2,b3;
    	b1 = buffer[7];
    	b2 = buffer[8];
    	b3 = buffer[9];

    	int val = 0;
    	val |= b1;
    	val &= 0xFF;
    	val |= (b2 << 8);
    	val &= 0xFFFF;
    	val |= (b3 << 16);
    	val &= 0xFFFFFF;

    	return val;
    }

    
    private boolean isTabletMessage(byte[] buffer)
    {
    	return buffer[0] == 3;
    }

    /* (non-Javadoc)
     * @see zalritia.dm.connections.IPointerDeviceIO#setInactivityTime(int)
     */
    public void setInactivityTime(int time)
    {

    }
    
    /**
     * Bit 7 of byte 6 is the proximity flag. The low 7 bits of the same byte are the transducer
     * ID.
     */
    private boolean getProximity(byte[] buffer)
    {
    	boolean proximity = false;
    	byte b = buffer[6];

    	proximity = (b&0x80) == 0x80;
    	return proximity;
    }

	/**
	 * Masking with 0x7F removes the proximity bit, so 0x94 gives transducer 0x14 with proximity
	 * set.
	 */
	private int getTransducerID(byte[] buffer)
    {
    	int id;
    	byte b = buffer[6];
    	b &= 0x7F;
    	id = b;
    	return id;
    }
    
    /**
     * Little-endian 16-bit bitmask from bytes 7 to 8. 0x01, 0x02 gives 0x0201.
     */
    private int getSoftkey(byte[] buffer)
    {
    	byte b1, b2;

    	b1 = buffer[7];
    	b2 = buffer[8];

    	int val = 0;
    	val |= b1;
    	val &= 0xFF;
    	val |= (b2 << 8);
    	val &= 0xFFFF;

    	return val;
    }

    /* (non-Javadoc)
     * @see zalritia.dm.connections.IPointerDeviceIO#sendCommandMessage(byte[], byte[])
     */
    public void sendCommandMessage(byte[] packet1,byte[] packet2)
    {
    	char[] message = new char[packet2.length ];
		for (int count = 0; count < packet2.length; count++) {
			message[count] = (char) (packet2[count] & 0xFF);
		}
		message[2] = (char) packet1[3];
		message[3] = (char) packet1[2];
		message[4] = (char) packet1[1];
		message[5] = (char) packet1[0];
		logger.config("Writing the following message.\n" + Utilities.charArrayToHexString(message));
    	writeToHardware(nativeInstanceHandle,message);
    }

    /**
     * The address uses the same big-endian four-byte form as the other builders. The factory lays
     * out the beep report.
     */
    public void beep(byte[] address)
    {
    	char[] buffer = RFCommHIDMessageFactory.buildBeepCommandMessage(address);
    	writeToHardware(nativeInstanceHandle,buffer);
    }
    
    /* (non-Javadoc)
     * @see zalritia.dm.connections.IPointerDeviceIO#beep()
     */
    public void beep()
    {
    	byte[] address = {0,0,0,0};
    	this.beep(address);
    }

    /* (non-Javadoc)
     * @see zalritia.dm.connections.IPointerDeviceIO#getMaxX()
     */
    public int getMaxX()
    {
    	return maxX;
    }

    /* (non-Javadoc)
     * @see zalritia.dm.connections.IPointerDeviceIO#getMaxY()
     */
    public int getMaxY()
    {
    	return maxY;
    }

    
    
	/**
	 * Leaves isConfigured true only if a type-3/6 config reply was parsed with a positive maxX. It
	 * makes at most five request rounds of about one second each. advancedInitialization runs
	 * whether or not configuration succeeded.
	 */
	public void initializeDevice() throws IOException {
		logger.config(String.format(
				"initializeDevice() Calling Thread (%s)",
				Thread.currentThread().getName()));

		// Flushing first keeps stale reports from being taken as the reply to the requests below.
		flushBuffer();
		
		isConfigured = false;
		byte[] bytes = { 0, 0, 0, 0 };

		char[] buffer = RFCommHIDMessageFactory
				.buildAbsoluteModeMessage(bytes);
		logger.config("Send Absolute Command: \n"
				+ Utilities.charArrayToHexString(buffer));
		writeToHardware(nativeInstanceHandle, buffer);
				
		byte[] recieveBuffer = null;
		int tries = 0;
		int maxTries = 5;
		long msToRead = 100;
		// Each round resends the request and then reads in 100 ms slices for up to one second. At
		// worst that is five seconds plus the flush.
		while (!isConfigured && tries < maxTries) {
			buffer = RFCommHIDMessageFactory
					.buildConfigurationRequestMessage(bytes);
			logger.config("Send Configuration Request Command: \n"
					+ Utilities.charArrayToHexString(buffer));
			writeToHardware(nativeInstanceHandle, buffer);
			
			long endTime = System.currentTimeMillis()
					+ 1000;
			while (true) {
				recieveBuffer = readWithTimeout(msToRead);
				// Replies shorter than two bytes and any non-config reports are dropped, not
				// queued. Reports arriving during init are lost to getMessage.
				if (recieveBuffer != null && recieveBuffer.length >= 2) {
					if (recieveBuffer[0] == 3 && recieveBuffer[1] == 6) {
						logger.config("Parsing Message Buffer for Configuration Message.");
						isConfigured = parseConfigurationRequestMessage(recieveBuffer);
					} else {
						logger.config(String.format(
								"Unexpected data, throwing away: %s",
								Utilities.byteArrayToHexString(recieveBuffer)));
					}
				}
				if (isConfigured || endTime <= System.currentTimeMillis()) {
					break;
				}
			}
			tries++;
		}
		// Uses deviceAddress and deviceType as set by parseConfigurationRequestMessage, so it
		// relies on the config parse above having run.
		advancedInitialization(bytes);

	}
	
	/**
	 * Reads and discards reports until one 100 ms read returns nothing or a second has passed. A
	 * device that keeps sending is drained for at most about one second.
	 */
	protected void flushBuffer(){
		byte[] recieveBuffer = null;
		long msToRead = 100;
		long endTime = System.currentTimeMillis() + 1000;
		//Flush the buffer
		do {
			recieveBuffer = readWithTimeout(msToRead, false);
			if (recieveBuffer != null) {
				logger.config(String.format(
						"Flush buffer, throwing away: %s",
						Utilities.byteArrayToHexString(recieveBuffer)));
			}
		} while (recieveBuffer != null && endTime > System.currentTimeMillis());

	}

	protected byte[] readWithTimeout(long msToRead){
		return readWithTimeout(msToRead,true);
	}
	
    /**
     * Polls the device about once per millisecond until a report arrives or msToRead elapses. A
     * timeout of 0 or less returns null without reading.
     */
    protected byte[] readWithTimeout(long msToRead, boolean isReporting){
    	byte[] buffer = null;
    	long start = System.currentTimeMillis();
		logger.config(String.format( "*************Calling Thread (%s) Entered Time (%d)", Thread.currentThread().getName(), start ));
    	long failTime = start + msToRead;
    	while (buffer == null && failTime > System.currentTimeMillis()) {
    		buffer = readFromHardware(nativeInstanceHandle);
    		if (isReporting && buffer != null) {
    			logger.config(Utilities.byteArrayToHexString(buffer));
    		}
			// An interrupt is printed and polling goes on. The interrupted status is cleared by
			// the exception, so callers do not see it.
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	return buffer;
    }
	
	
	/**
	 * Only devices whose type reports isMobiTouch() get the extra startup-flag and softkey
	 * queries. Each reply gets a single 100 ms read and is queued for getMessage, not parsed here.
	 */
	private void advancedInitialization(byte[] address) {
		byte[] recieveBuffer = null;
		// The map lookup by the last seen address and the deviceType field are both checked, so
		// either source can enable the extra queries.
		DeviceType type = getDeviceTypeForRFDevice(deviceAddress);

		if ((deviceType != null && deviceType.isMobiTouch())
				|| (type != null && type.isMobiTouch())) {
			char[] queryCommand = RFCommHIDMessageFactory
					.buildQueryStatusCommandMessageProcessStartupFlags(address);
			logger.config("Send Query Startup Flag Command: \n"
					+ Utilities.charArrayToHexString(queryCommand));
			writeToHardware(nativeInstanceHandle, queryCommand);
			recieveBuffer = readWithTimeout(100);
			if (recieveBuffer != null) {
				logger.info("Adding Query Command Message response to init buffer");
				// Queued replies go through the normal parsers when getMessage next runs, so their
				// data lands in the same maps as live reports.
				incomingInitMessageQueue.add(recieveBuffer);
			}

			char[] request = RFCommHIDMessageFactory
					.buildWorkspaceSoftkeyRequestMessage(address);
			logger.config("Sending WS Softkeys Configuration Request: \n"
					+ Utilities.charArrayToHexString(request));
			writeToHardware(nativeInstanceHandle, request);
			recieveBuffer = readWithTimeout(100);
			if (recieveBuffer != null) {
				logger.info("Adding Softkey Command Message response to init buffer");
				incomingInitMessageQueue.add(recieveBuffer);
			}

		}
	}   
    
    
	public boolean isConfigured()
	{
		return isConfigured;
	}
    
    private void setDeviceSizeDisplayStringForTouchboard() {
		setDeviceSizeDisplayString(TouchboardDeviceIO.getDeviceSizeDisplayString(maxX));
	}
    
    private void setDeviceSizeDisplayStringForTouchboard2(){
    	setDeviceSizeDisplayString(Touchboard2DeviceIO.getDeviceSizeDisplayString(maxX));
    }
    
	/**
	 * Assumes 1000 units per inch. maxX 10000 and maxY 8000 give "10x8(in), 25.4x20.32(cm)". The
	 * inch values are truncated by integer division before the cm conversion. Nothing changes
	 * unless both maximums are positive.
	 */
	private void setDeviceSizeDisplayString() {
		String sizes = "";
		if (maxX > 0 && maxY > 0) {
			int inchX = maxX / 1000;
			int inchY = maxY / 1000;
			String widthHeightInches = inchX + "x" + inchY + "(in)";
			String widthHeightCm = (inchX * 2.54) + "x" + (inchY * 2.54) + "(cm)";
			sizes = widthHeightInches + ", " + widthHeightCm;
			setDeviceSizeDisplayString(sizes);
		}

	}
	
	public void setDeviceSizeDisplayString(String deviceSizeDisplayString) {
		this.deviceSizeDisplayString = deviceSizeDisplayString;
	}
    
    /**
     * Maps the unsigned hardware-type byte 6 of a config message to a DeviceType. Unlisted codes
     * give UNKNOWN. Callers in this class pass only config messages, since byte 6 means transducer
     * and proximity in other reports.
     */
    public DeviceType getDeviceType(byte[] buffer)
    {
    	DeviceType deviceType = DeviceType.UNKNOWN;
    	
    	switch (buffer[6] & 255) {
		case 0:
			deviceType = DeviceType.RF_SINGLE_PEN_WHITEBOARD;
			break;
		case 1:
			deviceType = DeviceType.WHITEBOARD_DUAL_SCHOOLBOARD;
			break;
		case 2:
			deviceType = DeviceType.MOBI_STUDENT;
			break;
		case 3:
			deviceType = DeviceType.MOBI_TEACHER;
			break;
		case 4:
			deviceType = DeviceType.MOBI_TOUCH;
			break;
		case 5:
			logger.warning("Hardware Type for a DB2 should always be 0x01, not 0x05.  An error occurred but we handled it.");
			deviceType = DeviceType.WHITEBOARD_DUAL_SCHOOLBOARD;
			break;
		case 6:
			logger.warning("Device seen as Mobi 360, not supported in Device Manager.");
			deviceType = DeviceType.UNKNOWN;
			break;
		case 7:
			deviceType = DeviceType.TOUCHBOARD;
			break;
		case 8:
			// This case depends on the maxX field, which is why both config paths assign maxX
			// before calling this.
			if (maxX == 376) {
				deviceType = DeviceType.TOUCHBOARD_PLUS_88;
			} else {
				deviceType = DeviceType.TOUCHBOARD_PLUS_78;
			}
			break;
		default:
			deviceType = DeviceType.UNKNOWN;
			break;
		}
    	return deviceType;
    }

	public String getDeviceSizeDisplayString() {
		return this.deviceSizeDisplayString;
	}

	public String getFirmwareForRFDevice(int deviceAddress) {
		String firmware = addressesToFirmwareVersion.get(deviceAddress);
		return firmware;
	}

	public DeviceType getDeviceTypeForRFDevice(int deviceAddress) {
		return addressesToDeviceTypes.get(deviceAddress);
	}

	/**
	 * Builds the version from bytes 17 to 20. When 17 is 0x39 and 18 is 0x30, the serial is 57 +
	 * 48·256 = 12345, and when bytes 19 to 20 read "07" the result is "4012345-7". Non-numeric
	 * bytes 19 to 20 are appended as text with no dash.
	 */
	private String getFirmWareVersionFromConfigMessage(byte[] buffer) {
		String firmwareVersion = "";

		String snSequence = new String(buffer, 19, 2).trim();
		int serialNumberFront = buffer[17] & 0x000000ff;

		try {
			int serialNumberBack = Integer.valueOf(snSequence);
			int serialNumber = serialNumberFront + buffer[18] * 256;
			firmwareVersion = String.format("40%05d-%d", serialNumber, serialNumberBack);
		} catch (NumberFormatException e){
			// We are parsing ASCII characters instead of numbers.
			int serialNumber = serialNumberFront + (buffer[18] * 256);
			firmwareVersion = String.format("40%05d%s", serialNumber, snSequence);

		}
		return firmwareVersion;
	}

	public String getFirmWareVersion() {
		return this.firmWareVersion;
	}

	public void setFirmWareVersion(String version) {
		this.firmWareVersion = version;

	}

	public String getFirmWareUpdaterReminderDate() {
		return this.firmWareUpdaterReminderDate;
	}

	public void setFirmWareUpdaterReminderDate(String reminderDate) {
		this.firmWareUpdaterReminderDate = reminderDate;
	}

	public String getManufacturer() {
		return "zalriTia";
	}

	/**
	 * Init-time counterpart of processConfigMessage. It also sets the instance fields (firmware,
	 * deviceType, friendly name, uniqueID) that describe this connection. It returns true only for
	 * a config message whose maxX is positive.
	 */
	private boolean parseConfigurationRequestMessage(byte[] buffer) {
		boolean retVal = false;

		if (isConfigMessage(buffer)) {
			this.maxX = getMaxX(buffer);
			this.maxY = getMaxY(buffer);
			this.firmWareVersion = getFirmWareVersionFromConfigMessage(buffer);
			setDeviceSizeDisplayString();
			
			deviceAddress = (int) getDeviceAddress(buffer);
			ArrayList<Integer> maxValues = new ArrayList<Integer>();
			maxValues.add(this.maxX);
			maxValues.add(this.maxY);

			addressesToMaxValues.put(deviceAddress, maxValues);
			deviceType = getDeviceType(buffer);
			addressesToDeviceTypes.put(deviceAddress, deviceType);

			// The name is taken for every type except isDualWhiteboard() devices on a non-RF
			// connection. The fire flag is set so fireFriendlyNameChangedEventWhenEnabled
			// announces it once.
			if (!deviceType.isDualWhiteboard() || isConnectedRF()) {
				this.friendlyName = getFriendlyName(buffer);
				this.shouldFireFriendlyName = true;
			}

			// These devices carry their unique ID in the name field. A blank or non-integer value
			// is replaced, and the new value is written back to the device.
			if (deviceType.isDualWhiteboard()) {
				uniqueID = getFriendlyName(buffer);

				if (!isValidUniqueId(uniqueID)) {
					generateUniqueId();
				}

				logger.config("uniqueID=[" + uniqueID + "]");
			}
			// We use maxX to determine if a config message was received
			retVal = this.maxX > 0;

		}

		return retVal;
	}

	/**
	 * Takes the last 8 digits of the current millisecond clock, so it always parses as an int and
	 * passes isValidUniqueId. It then writes them to the device and saves the device list when a
	 * list model exists.
	 */
	public void generateUniqueId() {
		uniqueID = "" + System.currentTimeMillis();
		if (uniqueID.length() > FRIENDLY_NAME_SIZE) {
			uniqueID = uniqueID.substring(uniqueID.length() - FRIENDLY_NAME_SIZE);
		}
		byte[] address = { 0, 0, 0, 0 };
		writeNameToDevice(address, uniqueID);		
		
		if (InputDeviceListModel.getInstance() != null) {
			InputDeviceListModel.getInstance().saveDevices();
		}
	}
	
	/**
	 * Valid means non-blank and parseable by Integer.parseInt. "00412345" passes, while "ABC" or a
	 * value over 2147483647 is logged and rejected.
	 */
	public boolean isValidUniqueId(String uniqueIDPassed) {
		boolean isValid = false;

		if (uniqueIDPassed != null && uniqueIDPassed.trim().length() != 0) {
			try {
				Integer.parseInt(uniqueIDPassed);
				isValid = true;
			} catch (Exception e) {
				logger.warning("uniqueID [" + uniqueIDPassed + "] is not valid");
			}
		} else {
			logger.warning("uniqueID [" + uniqueIDPassed + "] is not valid");

		}
		return isValid;
	}

	public void setLock(boolean locked) {
		this.locked = locked;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	
	public boolean isLocked() {
		return locked;
	}

	/**
	 * isDualWhiteboard() devices always show the type's display name. Other types show a non-blank
	 * friendly name if one was set, otherwise the display name. With no device type the result is
	 * "".
	 */
	public String getProductName() {
		String productName = "";
		
		if (deviceType != null) {
			if (deviceType.isDualWhiteboard()) {
				productName = deviceType.getDisplayName();
			} else {
				if (friendlyName != null && !friendlyName.trim().equalsIgnoreCase("")) {
					productName = friendlyName;
				} else {
					productName = deviceType.getDisplayName();
				}
			}
		}

		return productName;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public DeviceType getDeviceType() {
		if (deviceType == null) {
			return DeviceType.UNKNOWN;
		}
		return deviceType;
	}

	public int getBatteryLevel() {
		return -1;
	}

	/**
	 * The field is updated only after the write is issued, and the write is not confirmed by any
	 * reply.
	 */
	public void writeDisplayNameToDevice(final String name) {
		byte[] address = { 0, 0, 0, 0 };
		writeNameToDevice(address, name);
		friendlyName = name;
	}
 
	/**
	 * Builds exactly 8 bytes: the name is truncated or padded with spaces. "Room4" becomes "Room4"
	 * plus three spaces. Each char is cast to byte, so characters above 0xFF keep only their low 8
	 * bits.
	 */
	public void writeNameToDevice(byte[] address, final String name) {
		byte[] newGuid = new byte[8];
		
		byte padding = (byte) ' ';
		int length;
		
		if (name.length() < newGuid.length) {
			length = name.length();
		} else {
			length = newGuid.length;
		}
		
		for (int i = 0; i < newGuid.length; i++) {
			newGuid[i] = padding;
		}
		
		for (int i = 0; i < length; i++) {
			newGuid[i] = (byte) name.charAt(i);
		}				
		sendFriendlyNameMessage(address, newGuid);
	}
	
	/**
	 * Produces a big-endian 4-byte form holding only as many bytes as the value needs. 0x1234 has
	 * 19 leading zeros, giving (40-19)/8 = 2 bytes, so the result is {0,0,0x12,0x34}. Negative
	 * values use the bits of ~value to size the copy.
	 */
	protected byte[] intToByteArray(int value) {
		int numBytes = (40 - Integer.numberOfLeadingZeros(value < 0 ? ~value : value)) / 8;

		byte[] result = new byte[4];
		for (int i = 0; i < numBytes; ++i)
			result[3 - i] = (byte) (value >>> (i * 8));
		return result;
	}

	public void appendName(String name) {
	}
	
	/**
	 * Lays out a 64-entry name report: 3 and 12 at the start, the address reversed into positions
	 * 2 to 5, 'U' at 6, and the eight name bytes at 7 to 14. newGuid must hold at least 8 bytes.
	 */
	public void sendFriendlyNameMessage(byte[]  address, byte[] newGuid)
	{
		logger.config(String.format("Friendly Name message being sent to device (%S).", Utilities.byteArrayToHexString(address)));
		char[] buffer = new char[64];
		buffer[0] = 3;
		buffer[1] = 12;
		buffer[2] = (char) address[3];
		buffer[3] = (char) address[2];
		buffer[4] = (char) address[1];
		buffer[5] = (char) address[0];
		buffer[6] = 'U';
		for(int i = 0; i < 8; i++)
		{
			buffer[7+i] = (char) newGuid[i];
		}
		
		// A handle of 0 means nothing is written. generateUniqueId can then still set uniqueID
		// without reaching any device.
		if(this.nativeInstanceHandle != 0){
			writeToHardware(nativeInstanceHandle,buffer);
		}
	}

	/**
	 * The null check allows this call on instances whose maps were never created.
	 */
	protected void setFriendlyNameforRF(int deviceAddress, String friendlyName) {
		if (addressesToFriendlyName != null) {
			addressesToFriendlyName.put(deviceAddress, friendlyName);
		}
	}
	
	public String getFriendlyNameForRFDevice(int deviceAddress){
		return addressesToFriendlyName.get(deviceAddress);
	}
 
	/**
	 * Uses the deviceType field, so in parseConfigurationRequestMessage the field must be assigned
	 * before this is called.
	 */
	private String getFriendlyName(byte[] buffer) {
		return getFriendlyNameFromConfigMessage(deviceType, buffer);
	}
	
	/**
	 * Reads the name bytes from 22 up to 22 + FRIENDLY_NAME_SIZE. When their hex form equals
	 * DEFAULT_FIRMWARE_NAME, the type's display name is used, or "" if type is null. Otherwise the
	 * bytes are returned as ASCII.
	 */
	private String getFriendlyNameFromConfigMessage(DeviceType type, byte[] buffer) {
		String name = "";
		name = ByteUtil.toHexString(buffer, 22, FRIENDLY_NAME_SIZE + 22);
		

		if (name.equals(DEFAULT_FIRMWARE_NAME)){
			if (type != null) {
				name = type.getDisplayName();
			}
		} else {
			name = ByteUtil.toAsciiString(buffer, 22, FRIENDLY_NAME_SIZE + 22);
		}
		return name;
	}

	/**
	 * The decimal form of the most recently recorded device address. isConnectedRF relies on this
	 * string.
	 */
	public String getSerialNumber() {
		return deviceAddress+"";
	}
	
	/**
	 * Updates firmware without a completion flag at the end of the update.
	 */
	public boolean updateFirmware(char[] data)
	{
		return updateFirmware(data, (char)0);
	}

	/**
	 * Runs the update in a fixed order: hub query (up to 5 tries), erase command, erase
	 * acknowledgement, data packets per memory region, then program-complete. It returns false if
	 * the query or acknowledgement fails, if any packet fails after its retries, or if an
	 * exception is thrown. completeAtEnd goes into the complete command; 'B' and 'R' add long
	 * waits.
	 */
	public boolean updateFirmware(char[] data, char completeAtEnd)
	{
		long startTime = System.currentTimeMillis();
		boolean success = false;
		RFFirmwareQueryCommandParser parser = new RFFirmwareQueryCommandParser();
		// The parser keeps the memory table (region types, starts, sizes and total size) that
		// drives the write loop below.
		if (!sendCommandAndWaitResponse(RFCommHIDMessageFactory.buildHubQueryCommandMessage(), parser, 5)) {
			logger.warning("Could not parse return from Query Command");
			return false;
		}
		boolean gotAck = false;
		char[] buffer = new char[64];
		buffer[0] = 4;
		buffer[1] = 4;
		buffer[2] = 1;
		buffer[15] = 0xAA;

		boolean hadError = false;
		
		// The lock is released once the acknowledgement arrives. The data packets that follow are
		// not read under it, except for echo checks.
		synchronized (readLockForFirmwareUpdate) {
			logger.info("Writing the Erase Firmware Command." + Utilities.charArrayToHexString(buffer));
			NativeUSB.writeFirmwareCommand(nativeInstanceHandle, buffer);
			gotAck = waitForAckOfEraseCommand();
		}
		
		//We don't want to send the data till we actually received an ack.
		if(gotAck){		

		// Exceptions from parsing or writing end the update with success still false. The stack
		// trace and message are logged.
		try {
			
			int sizeOfFirmwareInFile = data.length;
			int sizeOfFirmwareInTable = parser.getTotalSizeToWrite();
			
			// Only the smaller of the file length and the table's total size is written. A
			// 40000-char file with a table total of 32768 writes 32768.
			int amountToWrite = sizeOfFirmwareInFile;
			if (sizeOfFirmwareInTable < sizeOfFirmwareInFile){
				amountToWrite = sizeOfFirmwareInTable;
			}

			ProgressEvent progressEvent = new ProgressEvent(0, amountToWrite);
			int logInterval = 1024;
			
			int memType = 0;
			int memIndex = 0;
			int writeIndex = 0;
			int memoryAddress = 0;
			int previousTenPercent = 0;
			buffer = new char[64];
			
			// At most three regions are visited. Type 255 ends the walk early, and types 2 and 3
			// are skipped but still advance memIndex.
			while (memIndex < 3 && !hadError) {
				memType = parser.getMemType(memIndex);
				
				if (memType == 255)
				{
					logger.config("memType says we are at the end of the firmware update.");
					break;
				}
				if (memType == 2) {
					logger.config("memType is EEPROM so we will not do this section and continue.");
				} else if(memType == 3) {
					logger.config("memType is config words so we will not do this section and continue.");
				} else {
					// data is indexed by memory address. For a region starting at 0x800 with size
					// 0x1000 and amountToWrite 0x1400, bytes 0x800 to 0x13FF are sent, which is
					// 3072 bytes in 96 packets.
					int stopIndex = amountToWrite;
					int memStartAddress = parser.getMemStart(memIndex);
					writeIndex = memStartAddress;
					memoryAddress = memStartAddress;
					int memStopAddress = memoryAddress + parser.getMemSize(memIndex); 
	
					if (memStopAddress < stopIndex) {
						stopIndex = memStopAddress;
					}
					
					while (writeIndex < stopIndex && !hadError) {
	
						// Each packet has header 4, 5, then the address as little-endian bytes 2
						// to 5, then length 32 at byte 6. Data fills bytes 7 to 38, and zeros pad
						// the last packet past stopIndex.
						buffer[0] = 4;
						buffer[1] = 5;
						buffer[2] = (char) (memoryAddress & 0xFF);
						buffer[3] = (char) ((memoryAddress >> 8) & 0xFF);
						buffer[4] = (char) ((memoryAddress >> 16) & 0xFF);
						buffer[5] = (char) ((memoryAddress >> 24) & 0xFF);
						buffer[6] = (char) 32;
						
						// memoryAddress advances 32 per packet even for a short final packet, so
						// progress can slightly exceed the region's true end.
						for (int count = 0; count < 32; count++) {
							if (writeIndex < stopIndex) {
								buffer[count + 7] = data[writeIndex++];
							} else {
								buffer[count + 7] = 0;
							}
						}
						// Echo mode is chosen by the erase acknowledgement. In echo mode each
						// packet must be read back matching before the next is sent.
						if (useEcho) {
							hadError = !writeFirmwareDataWaitForEcho(buffer);	
						} else {
							hadError = !writeFirmwareData(buffer);
						}
	
						memoryAddress += 32;
						// Progress uses the memory address as work done against amountToWrite. For
						// regions that do not start at 0, the reported fraction includes the start
						// offset.
						progressEvent.setWorkDone(memoryAddress);
						if (writeIndex % logInterval == 0 || writeIndex == stopIndex) {
							logger.config("Wrote " + writeIndex + " of " + stopIndex);
						}
						
						int currentPercent = (int) (((double) progressEvent.getWorkDone() / (double) progressEvent.getTotalWork()) * 100);
						if(currentPercent != previousTenPercent) {
							previousTenPercent = currentPercent;
						}
						fireProgressChanged(progressEvent);
					}
				}
				memIndex++;

			}
			if (hadError) {
				logger.severe("There was a failure in writing some or all firmware data packets. Firmware update aborted.");
			} else {
				// For 'R' the last data packet is reused, so everything past byte 2 of the
				// complete command still holds that packet's header and data. For other values it
				// is a fresh zeroed buffer.
				if (completeAtEnd != 'R'){
					buffer = new char[64];
				}
				
				
				//Send the Program Complete Command
				buffer[0] = 4;
				buffer[1] = 6;
				buffer[2] = completeAtEnd;

				logger.info("Writing the Program Complete Firmware Command.");
				NativeUSB.writeFirmwareCommand(nativeInstanceHandle, buffer);
				
				// These waits block the calling thread for 50 seconds ('B') or 300 seconds ('R')
				// before success is reported.
				if(completeAtEnd == 'B'){
					//Sleep for 50 seconds to give fw update a chance 
					sleep(50000);
				}
				
				if(completeAtEnd == 'R'){
					//Sleep for 300k ms to give RFCOMM a chance to finish updating.					
					sleep(300000);
					logger.config("Leaving wait for RFCOM to finish updating.");
				}
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.warning(e.getMessage());
		}
		}
		long endTime = System.currentTimeMillis();
		logger.info(String.format("Time elapsed to update firmware: %d", endTime - startTime));
		return success;
	}
	
	/**
	 * Retries the raw write up to three times and stops at the first one the native layer reports
	 * as done. The address bytes are reassembled only for the log messages.
	 */
	private boolean writeFirmwareData(char[] buffer){
		boolean wroteToDevice = false;
		byte[] address = {0,0,0,0};
		int tries = 0;
		int maxTries = 3;
		address[0] = (byte) buffer[5];
		address[1] = (byte) buffer[4];
		address[2] = (byte) buffer[3];
		address[3] = (byte) buffer[2];
		
		while(tries < maxTries) {
			logger.config(String.format("Attempting to write 32 bytes %s to Firmware Address: %s", Utilities.charArrayToHexString(buffer),Utilities.byteArrayToHexString(address)));	
			if(tries > 0){
				logger.warning(String.format("Attempting to re-send 32 bytes %s to Firmware Address: %s", Utilities.charArrayToHexString(buffer),Utilities.byteArrayToHexString(address)));	
			}
			wroteToDevice = NativeUSB.writeFirmwareCommand(nativeInstanceHandle, buffer);
			if (!wroteToDevice){
				logger.warning(String.format("Failed to write 32 bytes to Firmware Address: %s",Utilities.byteArrayToHexString(address)));	
			} else {
				break;
			}
			tries++;
		}
		if (!wroteToDevice){
			logger.severe(String.format("After %d attempts, DM failed to write 32 bytes to Firmware Address: %s",maxTries,Utilities.byteArrayToHexString(address)));	
		}
		return wroteToDevice;
	}
	
	/**
	 * A try counts as failed if either the write fails or no matching echo arrives within the
	 * wait. Up to three tries are made, and each can spend 15 seconds waiting for an echo.
	 */
	private boolean writeFirmwareDataWaitForEcho(char[] buffer) {
		boolean echoMatchesAndWroteToDevice = false;
		byte[] address = { 0, 0, 0, 0 };
		int tries = 0;
		int maxTries = 3;
		address[0] = (byte) buffer[5];
		address[1] = (byte) buffer[4];
		address[2] = (byte) buffer[3];
		address[3] = (byte) buffer[2];

		while (!echoMatchesAndWroteToDevice && tries < maxTries) {
			logger.config(String.format("Attempting to write 32 bytes %s to Firmware Address: %s",
					Utilities.charArrayToHexString(buffer), Utilities.byteArrayToHexString(address)));
			if (tries > 0) {
				logger.info(String.format("Attempting to re-send 32 bytes %s to Firmware Address: %s",
						Utilities.charArrayToHexString(buffer), Utilities.byteArrayToHexString(address)));
			}
			echoMatchesAndWroteToDevice = NativeUSB.writeFirmwareCommand(nativeInstanceHandle, buffer);
			if (!echoMatchesAndWroteToDevice) {
				logger.warning(String.format("Failed to write 32 bytes to Firmware Address: %s", Utilities.byteArrayToHexString(address)));
				tries++;
			} else if (!waitForEchoOnFirmwareSend(buffer)) {
				logger.warning(String.format("Failed to get echo to Firmware Address: %s", Utilities.byteArrayToHexString(address)));
				echoMatchesAndWroteToDevice = false;
				tries++;
			}
		}
		if (!echoMatchesAndWroteToDevice) {
			logger.severe(String.format("After %d attempts, DM failed to write 32 bytes to Firmware Address: %s", maxTries,
					Utilities.byteArrayToHexString(address)));
		}
		return echoMatchesAndWroteToDevice;
	}

	/**
	 * Reads directly from the device for up to 15 seconds, sleeping 2 ms between reads. Only type
	 * 4/5 reports are checked as echoes, and a mismatched echo keeps the loop waiting for a later
	 * matching one. Other reports read here are discarded.
	 */
	private boolean waitForEchoOnFirmwareSend(char[] buffer) {
		byte[] incomingBuffer = null;
		boolean isEchoOk = false, seenEcho = false;
		long maxTime = 15000, currentTime = 0, start;
		start = System.currentTimeMillis();

		while (!isEchoOk && currentTime < maxTime) {
			incomingBuffer = readFromHardware(nativeInstanceHandle);
			if (incomingBuffer != null) {
				if (incomingBuffer[0] == 4 && incomingBuffer[1] == 5) {
					seenEcho = true;
					isEchoOk = arePayloadsSame(buffer, incomingBuffer);
				} else if (isConfigMessage(incomingBuffer)) {
					logger.warning("Received configuration message");
				}
			}
			sleep(2);
			currentTime = System.currentTimeMillis() - start;
		}

		if (!seenEcho) {
			logger.warning("Did not receive echo.");
		}
		return isEchoOk;
	}

	/**
	 * Compares the first 40 bytes of the sent packet and its echo to make sure they're the same.
	 */
	private boolean arePayloadsSame(char[] buffer, byte[] incomingBuffer) {
		boolean isEchoOk = true;
		// Forty bytes cover the 7-byte header, the 32 data bytes and one more. The incoming report
		// must hold at least 40 bytes.
		for (int i = 0; i < 40; i++) {
			if (buffer[i] != ((char)(incomingBuffer[i] & 0xff))) {
				isEchoOk = false;
				logger.warning("Echo packet is not the same as sent packet.");
				break;
			}
		}
		return isEchoOk;
	}
	
	/**
	 * Polls for up to 10 seconds for a type 4/4 report. Any other report read meanwhile is
	 * discarded.
	 */
	private boolean waitForAckOfEraseCommand(){
		boolean gotAck = false;
		byte[] buffer = null;
		long maxTime = 10000;
		long currentTime = 0;
		long start = System.currentTimeMillis();

		while (currentTime < maxTime) {
			buffer = readFromHardware(nativeInstanceHandle);
			if (buffer != null && buffer[0] == 4
					&& buffer[1] == 4) {
				logger.info("Found an ack for the firmware erase command "
						+ Thread.currentThread().getName());
				logger.config("" + Utilities.byteArrayToHexString(buffer));
				// Byte 15 of the acknowledgement decides whether the data packets are sent in echo
				// mode.
				if (buffer[15] == 85) {
					useEcho = true;
				} else {
					useEcho = false;
				}
				gotAck = true;

				break;
			}
			sleep(2);
			currentTime = System.currentTimeMillis()
					- start;
		}
		
		return gotAck;
	}
	
	/**
	 * Interrupts are ignored and the interrupted status is cleared, so the long firmware waits
	 * cannot be cut short this way.
	 */
	private void sleep(long sleepDuration){
		try {
			Thread.sleep(sleepDuration);
		} catch (InterruptedException e) {
		}

	}


	/**
	 * Adds a progress listener to the list of listeners.
	 */
	public boolean addProgressListeners(IProgressListener listener) {
		return this.listeners.add(listener);
	}

	/**
	 * Removes a progress listener from the list of listeners.
	 */
	public boolean removeProgressListeners(IProgressListener listener) {
		return this.listeners.remove(listener);
	}

	/**
	 * Fires a progress event to all progress listeners. Called by firmware
	 * download when progress is made.
	 */
	private void fireProgressChanged(ProgressEvent e) {
		// Runs on the updating thread, once per packet, with the same ProgressEvent instance each
		// time.
		for (IProgressListener listener : this.listeners) {
			listener.progressChanged(e);
		}
	}

	public short getPid() {
		return NativeUSB.getNativeUsbPid(nativeInstanceHandle);
	}

	public short getVid() {
		return NativeUSB.getNativeUsbVid(nativeInstanceHandle);
	}
	
	/**
	 * Assigns map references rather than copying entries, so both instances then read and write
	 * the same five maps. The feature-set and mouse-mode maps are not shared.
	 */
	public static void copy(RFCommDeviceIO from, RFCommDeviceIO to) {
		to.addressesToMaxValues = from.addressesToMaxValues;
    	to.addressesToDeviceTypes = from.addressesToDeviceTypes;
    	to.addressesToJoinedDevices = from.addressesToJoinedDevices;
    	to.addressesToFirmwareVersion = from.addressesToFirmwareVersion;
    	to.addressesToFriendlyName = from.addressesToFriendlyName;
	}
	
	/**
	 * Returns false only when the serial number string contains "usb" in any letter case. Every
	 * other value counts as RF.
	 */
	public boolean isConnectedRF() {
		boolean ret = true;
		if (getSerialNumber().toLowerCase().contains("usb")) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Fires at most once per parsed name, using the last recorded address and the friendlyName
	 * field.
	 */
	public void fireFriendlyNameChangedEventWhenEnabled() {
		if (shouldFireFriendlyName) {
			fireFriendlyNameChangedEvent(deviceAddress, friendlyName);
			shouldFireFriendlyName = false;
		}
	}
	
	/**
	 * Static and synchronized on the class, so it runs under the same lock as adding and removing
	 * listeners. Each registered listener is called in order of registration.
	 */
	public static synchronized void fireFriendlyNameChangedEvent(long id, String friendlyName)
	{
		for(IFriendlyNameChangedListener listener : friendlyNameChangedListeners)
		{
			listener.friendlyNameChanged(id, friendlyName);
		}
	}

	/**
	 * Null is rejected with IllegalArgumentException, and a listener already registered is not
	 * added twice.
	 */
	public static synchronized void addFriendlyNameListener(IFriendlyNameChangedListener listener) {
		if(listener == null)
		{
			throw new java.lang.IllegalArgumentException("Argument for listener cannot be null!");
		}
		if(!friendlyNameChangedListeners.contains(listener))
		{
			friendlyNameChangedListeners.add(listener);
		}
	}
	public static synchronized void removeFriendlyNameListener(IFriendlyNameChangedListener listener){
		if(listener == null)
		{
			throw new java.lang.IllegalArgumentException("Argument for listener cannot be null!");
		}
		
		if(friendlyNameChangedListeners.contains(listener))
		{
			friendlyNameChangedListeners.remove(listener);
		}
	}
	
	/**
	 * Clears five per-address maps. Feature-set and mouse-mode entries remain, so a returning
	 * address keeps its first recorded feature byte.
	 */
	public void removeDeviceAddress(int deviceAddress){
		this.addressesToMaxValues.remove(deviceAddress);
		this.addressesToDeviceTypes.remove(deviceAddress);
		this.addressesToJoinedDevices.remove(deviceAddress);
		this.addressesToFirmwareVersion.remove(deviceAddress);
		this.addressesToFriendlyName.remove(deviceAddress);
	}
	
	/**
	 * The address from the most recent ack, config or parsed config message. It is 0 until one
	 * arrives.
	 */
	public int getDeviceAddress(){
		return this.deviceAddress;
	}
	
	/**
	 * Writes the command and reads for up to one second per try, repeating until the parser
	 * accepts a reply or maxTries is used up. With a null parser nothing is ever accepted, so all
	 * tries run. With maxTries of 0 nothing is written.
	 */
	public boolean sendCommandAndWaitResponse(char[] buffer, ICommandParser<Boolean, byte[]> parser, int maxTries) {

		byte[] recieveBuffer = null;
		boolean isAcked = false;
		int tries = 0;
		
		while (!isAcked && tries < maxTries) {
			writeToHardware(nativeInstanceHandle, buffer);
			logger.config("Send Command: \n" + Utilities.charArrayToHexString(buffer));
			long endTime = System.currentTimeMillis() + 1000;
			while (true) {
				recieveBuffer = readWithTimeout(100);
				if (recieveBuffer != null) {
					// A reply counts only if its first two bytes equal the command's first two.
					// Other reports read during the wait are logged and dropped.
					if (recieveBuffer[0] == (byte) buffer[0] && recieveBuffer[1] == (byte) buffer[1]) {
						if (parser != null) {
							isAcked = parser.parse(recieveBuffer);
						}
					} else {
						logger.config(String.format("Unexpected data, throwing away: %s", Utilities.byteArrayToHexString(recieveBuffer)));
					}
				}
				if (isAcked || endTime <= System.currentTimeMillis()) {
					break;
				}
			}
			tries++;
		}
		return isAcked;

	}
	
}
