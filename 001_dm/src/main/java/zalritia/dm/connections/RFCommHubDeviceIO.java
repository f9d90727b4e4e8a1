package zalritia.dm.connections;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.devices.ICalibrateListener;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.Point;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * The RFCommHubDeviceIO class represents a single RF Comm device that is
 * connected via a hub device. Messages to the device are sent through the
 * hub device IO object.
 *
 */
public class RFCommHubDeviceIO implements IPointerDeviceIO {
	@Element(required = false)
	private int deviceAddress;  // RF hub connect device's 32 bit address

	@Element(required = false)
	private DeviceType deviceType = DeviceType.UNKNOWN;  // remote embedded device's HID device type

	private int maxX;
	private int maxY;
	// Human-readable device size, in inches and centimeters

	private String deviceSizeDisplayString;

	private RFRFCommDeviceIO hubDeviceIO;

	private boolean isLocked;
	private Object lock = new Object();
	private ConcurrentLinkedQueue<DeviceMessage> messageQueue = null;  // inbound message queue
	protected static final Logger logger = Logger.getLogger(RFCommHubDeviceIO.class.getName());

	private boolean performingFirmwareUpdate;

	/**
	 * Default constructor is private to prevent use without properly specifying
	 * the deviceAddress and deviceType fields of the object.
	 */
	private RFCommHubDeviceIO() {
	}

	/**
	 * Constructs a new RFCommHubDeviceIO object with the specified device
	 * address, device type, maxX, maxY values and RF USB device IO object
	 *
	 * @param deviceAddress
	 *            remote RF device address
	 * @param deviceType
	 *            remote RF device type
	 * @param maxX
	 *            remote RF device x resolution
	 * @param maxY
	 *            remote RF device y resolution
	 * @param hubDeviceIO
	 *            RF USB dongle device connection
	 */
	public RFCommHubDeviceIO(int deviceAddress, DeviceType deviceType, int maxX, int maxY, RFRFCommDeviceIO hubDeviceIO) {
		this.deviceAddress = deviceAddress;
		this.deviceType = deviceType;
		this.maxX = maxX;
		this.maxY = maxY;
		this.hubDeviceIO = hubDeviceIO;
		setDeviceSizeDisplayString();
		isLocked = false;
		messageQueue = new ConcurrentLinkedQueue<DeviceMessage>();
	}

	public boolean isPerformingFirmwareUpdate() {
		return performingFirmwareUpdate;
	}

	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
		this.performingFirmwareUpdate = performingFirmwareUpdate;
	}

	@Override
	public void setDeviceMessageParser(IDeviceMessageParser deviceMessageParser) {
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getSerialNumber()
	 */
	@Override
	public String getSerialNumber() {
		return deviceAddress + "";
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#beep()
	 */
	@Override
	public void beep() {
		if (getHubDeviceIO() != null) {
			// The hub receives the big-endian address; the message factory then reverses it into
			// the frame.
			getHubDeviceIO().beep(intToByteArray(this.deviceAddress));
		}
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#calibrate(zalritia.dm.devices.ICalibrateListener)
	 */
	@Override
	public void calibrate(ICalibrateListener listener) {
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getBatteryLevel()
	 */
	@Override
	public int getBatteryLevel() {
		return -1;
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getCalibrationPoints()
	 */
	@Override
	public List<Point> getCalibrationPoints() {
		return null;
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getDeviceType()
	 */
	@Override
	public DeviceType getDeviceType() {

		// The stored type is the fallback when the hub is missing or its lookup throws.
		DeviceType deviceType = this.deviceType;

		try {
			if (getHubDeviceIO() != null) {
				deviceType = getHubDeviceIO().getDeviceTypeForRFDevice(this.deviceAddress);
			}
		} catch (Exception ex) {
			logger.info("Unable to get a device type for a RF connected device");
		}

		return deviceType;
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getFirmWareVersion()
	 */
	@Override
	public String getFirmWareVersion() {
		// Falls back to the localized unknown text if there is no hub or the lookup fails.
		String firmware = DmResourceBundle.getString("UNKNOWN");
		try {
			if (getHubDeviceIO() != null) {
				firmware = getHubDeviceIO().getFirmwareForRFDevice(this.deviceAddress);
			}
		} catch (Exception ex) {
		}

		return firmware;
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getManufacturer()
	 */
	@Override
	public String getManufacturer() {
		return "zalriTia";
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#setMaxX(int)
	 */
	@Override
	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getMaxX()
	 */
	@Override
	public int getMaxX() {
		return this.maxX;
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#setMaxY(int)
	 */
	@Override
	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getMaxY()
	 */
	@Override
	public int getMaxY() {
		return this.maxY;
	}

	/**
	 * Appends a device message to an internal asynchronous message queue.
	 *
	 * @param message DeviceMessage object to append to the message queue
	 */
	public void addMessage(DeviceMessage message) {
		if (messageQueue != null) {
			messageQueue.add(message);
		}
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getMessage()
	 */
	@Override
	public DeviceMessage getMessage() throws IOException {
		DeviceMessage deviceMessage = null;

		try {
			if ((messageQueue != null) && (!messageQueue.isEmpty())) {
				// poll returns null on an empty queue, so callers always need to handle null.
				deviceMessage = messageQueue.poll();
			}
		} catch (Exception ex) {
			logger.warning("Exception getting RF device message.");
		}
		return deviceMessage;

	}

	/***
	 * This method returns the device's friendly name, or the display name of
	 * the device type if no usable friendly name is set.
	 *
	 * @see zalritia.dm.connections.IPointerDeviceIO#getProductName()
	 */
	@Override
	public String getProductName() {

		String productName = null;

		String friendlyName = getFriendlyName();

		// The friendly name is used only when it is non-blank, not the default placeholder name
		// and not the unknown text.
		if ((friendlyName != null) && (!friendlyName.trim().equalsIgnoreCase("")) && (!friendlyName.equalsIgnoreCase(getDefaultName()))
				&& (!friendlyName.equalsIgnoreCase(DmResourceBundle.getString("UNKNOWN")))) {
			productName = friendlyName;
		}

		else {
			// if we don't have a friendly name the return the name associated
			// with the device type
			DeviceType dType = getDeviceType();
			if (dType != null) {
				productName = dType.getDisplayName();
			}
		}

		return productName;
	}

	/**
	 * The placeholder name is eight 0xFFFF characters.
	 */
	private String getDefaultName() {
		char[] defaultName = new char[8];
		for (int i = 0; i < defaultName.length; i++) {
			defaultName[i] = 0xFFFF;
		}
		return new String(defaultName);
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getXtransformation()
	 */
	@Override
	public Double[][][] getXtransformation() {
		return (Double[][][]) null; // don't need this for rf comm devices
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#getYtransformation()
	 */
	@Override
	public Double[][][] getYtransformation() {
		return (Double[][][]) null; // don't need this for rf comm devices
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#hasInput()
	 */
	@Override
	public boolean hasInput() {
		return true;
	}

	/***
	 * Clears the input queue, stops discarding outbound messages for this
	 * device and asks the hub to initialize it.
	 *
	 * @see zalritia.dm.connections.IPointerDeviceIO#initializeDevice()
	 */
	@Override
	public void initializeDevice() throws IOException {
		// Inbound messages are dropped before the hub stops discarding output and reinitializes
		// the device.
		clearReadMessage();

		if (this.getHubDeviceIO() != null) {
			this.getHubDeviceIO().removeAddressToDiscardWriteMessage(this.deviceAddress);
			this.getHubDeviceIO().initializeRFDevice(this.deviceAddress);
		}
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#clearMessage()
	 */
	@Override
	public void clearMessage() {

		// Drops queued input and makes the hub discard further writes to this address until
		// initializeDevice runs again.
		clearReadMessage();

		if (this.getHubDeviceIO() != null) {
			this.getHubDeviceIO().addAddressToDiscardWriteMessage(this.deviceAddress);
		}

	}

	/**
	 * Clears the RF Hub device input message queue.
	 */
	public void clearReadMessage() {
		if (messageQueue != null) {
			messageQueue.clear();
		}
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#sendMessage(byte[])
	 */
	@Override
	public void sendMessage(byte[] data) {
		if (this.getHubDeviceIO() != null) {
			this.getHubDeviceIO().sendMessage(intToByteArray(this.deviceAddress), data);
		}
	}

	/***
	 * @see zalritia.dm.connections.IPointerDeviceIO#setDeviceType(zalritia
	 *      .dm.deviceapi.xml.DeviceType)
	 */
	@Override
	public void setDeviceType(DeviceType deviceType) {
	}

	/**
	 * Sets the device size display string for the touchboard from the
	 * max X resolution.
	 */
	private void setDeviceSizeDisplayStringForTouchboard() {
		if ((maxX > 0) && (maxY > 0)) {
			setDeviceSizeDisplayString(TouchboardDeviceIO.getDeviceSizeDisplayString(maxX));
		}
	}

	private void setDeviceSizeDisplayString() {
		// For touchboard, it is special
		if (deviceType.isTouchboard()) {
			setDeviceSizeDisplayStringForTouchboard();
		}
		// not touchboard
		else if ((maxX > 0) && (maxY > 0)) {
			// Integer division drops fractions, so maxX 65500 shows as 65 inches and 65*2.54 =
			// 165.1 cm.
			String inchValue = (maxX / 1000) + "x" + (maxY / 1000) + "(in)";

			double centiMeterValueFromWidth = (maxX / 1000) * 2.54;
			double centiMeterValueFromHeight = (maxY / 1000) * 2.54;
			String cmValue = centiMeterValueFromWidth + "x" + centiMeterValueFromHeight + "(cm)";
			setDeviceSizeDisplayString(inchValue + ", " + cmValue);
		}
	}

	private void setDeviceSizeDisplayString(String deviceSize) {
		this.deviceSizeDisplayString = deviceSize;
	}

	public String getDeviceSizeDisplayString() {
		return deviceSizeDisplayString;
	}

	/**
	 * Converts an int into a 4-byte big-endian byte array, filling only the
	 * significant bytes.
	 *
	 * @param value
	 * @return
	 */
	private byte[] intToByteArray(int value) {
		// determine how many significant bytes
		int mask = value < 0 ? ~value : value;
		int leadingZeroes = Integer.numberOfLeadingZeros(mask);
		// 40 rather than 32 adds one extra byte so that partial bytes round up and the sign bit is
		// counted.
		int valueLength = 40 - leadingZeroes;
		// convert to bytes
		int numBytes = valueLength / 8;
		byte[] result = new byte[4];
		// Filling starts at index 3, so the result is big-endian and the upper bytes stay zero.
		for (int i = 0; i < numBytes; i++) {
			result[3 - i] = (byte) (value >>> (8 * i));
		}
		return result;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLock(boolean isLocked) {
		this.isLocked = isLocked;
	}

    /***
     * @see zalritia.dm.connections.IPointerDeviceIO#setInactivityTime()
     */
	@Override
	public void setInactivityTime(int time) {
	}

    /***
     * Sends the absolute mode message to a touch device if gestures are
     * supported and saves the mode at the hub.
     *
     * @return true if the message was sent
     */
	public boolean activateAbsoluteMode() {

		boolean response = false;

		if ( deviceType.isTouchDevice() && OSdetection.isGestureSupported() )
		{
			logger.config("sending absolute mode message to touchboard through wireless" );

			this.sendMessage( RFCommHIDMessageFactory.buildAbsoluteModeByteMessage( intToByteArray(this.deviceAddress)));
			// Mode 1 is saved as absolute and 0 as mouse; force sends mouse mode even when
			// gestures are unsupported.
			this.hubDeviceIO.setSavedMouseMode(this.deviceAddress, 1);
			response = true;
		}

		return response;
	}

	public boolean activateMouseMode( boolean force )  {
		boolean response = false;
		if ( deviceType.isTouchDevice() && (force || OSdetection.isGestureSupported())) {
			logger.config("sending mouse mode message to touchboard through wireless" );
			this.sendMessage(RFCommHIDMessageFactory.buildMouseModeByteMessage(intToByteArray(this.deviceAddress)));
			this.hubDeviceIO.setSavedMouseMode(this.deviceAddress, 0);
			response = true;
		}
		return response;
	}

	public boolean isMouseModeDevice() {
		boolean response = deviceType.isTouchDevice() && OSdetection.isGestureSupported();
		logger.config("deviceType="+deviceType+", returning "+response);
		return response;
	}

    /**
     * Writes the friendly name to the remote device through the hub.
     *
     * @param friendlyName
     */
    public void writeDisplayNameToDevice(String friendlyName) {

		if (this.getHubDeviceIO() != null) {
			this.getHubDeviceIO().appendName(intToByteArray(this.deviceAddress), friendlyName, this.deviceAddress);
		}
    }

    public String getFriendlyName() {
    	String value = DmResourceBundle.getString("UNKNOWN");
    	
    	try{
    		if (this.getHubDeviceIO() != null) {
    			value = this.getHubDeviceIO().getFriendlyNameForRFDevice(this.deviceAddress);
    		}
    	}catch(Exception e) {}
    	
        return value;
    }

		public RFRFCommDeviceIO getHubDeviceIO() {
			RFRFCommDeviceIO result;

			// Reads and swaps of the hub reference happen under the same lock as setDeviceIO.
			synchronized(lock) {
				result = hubDeviceIO;
			}

			return result;
		}

		/**
		 * Sets the RFCommDeviceIO object to a new hub device IO. Copies critical
		 * information from the current (source) hub device IO to the new (dest)
		 * hub device IO object.
		 *
		 * @param hubDeviceIO Hub device IO to replace the current hub device IO with
		 */
		public void setDeviceIO(RFRFCommDeviceIO hubDeviceIO) {
			synchronized(lock) {
				// need to make sure all the common message data is correctly copied over
				// to the destination RFCommDeviceIO object
					logger.info("Copy common data from source hub device IO to the destination hub device io");
					// Shared state is copied from the old hub to the new one before the reference
					// changes, so callers never see a hub without it.
					RFCommDeviceIO.copy(this.hubDeviceIO, hubDeviceIO);

				this.hubDeviceIO = hubDeviceIO;
			}
		}

}
