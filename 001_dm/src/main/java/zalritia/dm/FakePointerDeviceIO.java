/*
 * Implements IPointerDeviceIO as an inert device whose only state is the device type, the firmware
 * string and the firmware-update flag a caller supplies. getMessage always returns null and
 * hasInput false, so a reading loop sees no input. Writes, beeps, lock changes and display-name
 * writes are ignored. Manufacturer, product name and serial number come back null, while sizes and
 * battery level come back 0.
 */
package zalritia.dm;

import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;

import java.io.IOException;

public class FakePointerDeviceIO implements IPointerDeviceIO {
	/**
	 * Starts as UNKNOWN, but both constructors overwrite it through setDeviceType, so a null type
	 * argument leaves it null.
	 */
	DeviceType type = DeviceType.UNKNOWN;
	/**
	 * Stays empty unless the two-argument constructor is used; getFirmWareVersion returns it
	 * unchanged.
	 */
	String firmware = "";
	private boolean performingFirmwareUpdate;
    
	/**
	 * Goes through setDeviceType rather than assigning the field, so a subclass that overrides
	 * setDeviceType also receives the constructor's type.
	 */
	public FakePointerDeviceIO(DeviceType type) {
		setDeviceType(type);
	}

    public FakePointerDeviceIO(DeviceType type, String firmware) {
        setDeviceType(type);
        this.firmware = firmware;
    }

	public boolean isPerformingFirmwareUpdate() {
		return performingFirmwareUpdate;
	}

	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
		this.performingFirmwareUpdate = performingFirmwareUpdate;
	}
	
	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#beep()
	 */
	public void beep() {
		
	}

	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#getDeviceSizeDisplayString()
	 */
	public String getDeviceSizeDisplayString() {
		return null;
	}

	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#getMaxX()
	 */
	public int getMaxX() {
		return 0;
	}

	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#getMaxY()
	 */
	public int getMaxY() {
		return 0;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getMessage()
	 */
	public DeviceMessage getMessage() throws IOException {
		// Always null, so a caller polling this device gets no messages and has to handle a null
		// result.
		return null;
	}

	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#setInactivityTime(int)
	 */
	public void setInactivityTime(int inactivityTime) {
	}

    public boolean activateAbsoluteMode() {
        return false;
    }

    public boolean activateMouseMode(boolean restore) {
        return false;
    }

    public boolean isMouseModeDevice() {
        return false;
    }

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getBatteryLevel()
	 */
	public int getBatteryLevel() {
		return 0;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getDeviceType()
	 */
	public DeviceType getDeviceType() {
		return type;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getFirmWareVersion()
	 */
	public String getFirmWareVersion() {
		return firmware;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getManufacturer()
	 */
	public String getManufacturer() {
		// Manufacturer, product name and serial number are all null rather than empty strings, so
		// code that formats them needs a null check.
		return null;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getProductName()
	 */
	public String getProductName() {
		return null;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getSerialNumber()
	 */
	public String getSerialNumber() {
		return null;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#hasInput()
	 */
	public boolean hasInput() throws IOException {
		return false;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#initializeDevice()
	 */
	public void initializeDevice() throws IOException {
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#isLocked()
	 */
	public boolean isLocked() {
		return false;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#sendMessage(byte[])
	 */
	public void sendMessage(byte[] message) {
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#setDeviceMessageParser(IDeviceMessageParser)
	 */
	public void setDeviceMessageParser(IDeviceMessageParser parser) {
		
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#setDeviceType(zalritia.dm.deviceapi.xml.DeviceType)
	 */
	public void setDeviceType(DeviceType type) {
		// Stores whatever it is given, including null; nothing validates the type.
		this.type = type;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#setLock(boolean)
	 */
	public void setLock(boolean lock) {
		
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#writeDisplayNameToDevice(java.lang.String)
	 */
	public void writeDisplayNameToDevice(String displayName) {
		
	}

}
