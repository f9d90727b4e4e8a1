/*
 * Simulates a pointer device in memory with a single pending-message slot. A caller's fire methods
 * drop a DeviceMessage carrying only a softkeys value into the slot, and a reader takes it through
 * getMessage, which hands it over once and clears it. Both sides lock on the instance, so fire and
 * read calls from different threads see one consistent slot. Outgoing bytes are discarded and most
 * queries return fixed values; only the device type, firmware version and firmware-update flag can
 * be changed.
 */
package zalritia.dm;

import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;

import java.io.IOException;

public class FakeMobiDeviceIO implements IPointerDeviceIO {
	/**
	 * Holds at most one message, guarded by the instance lock, so a fire call made before the
	 * previous message is read replaces it and the earlier one is lost.
	 */
	DeviceMessage currentMessage = null;
	DeviceType deviceType = DeviceType.MOBI_TEACHER;
	
	/**
	 * Unlike the product name, manufacturer and serial number, which are fixed, this can be
	 * changed through setFirmWareVersion.
	 */
	private String firmWareVersion = "1.0.0";
	private boolean performingFirmwareUpdate;
	
	public boolean isPerformingFirmwareUpdate() {
		return performingFirmwareUpdate;
	}

	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
		this.performingFirmwareUpdate = performingFirmwareUpdate;
	}

	/**
	 * Each fire method builds a fresh DeviceMessage and sets only its softkeys value; the three
	 * differ in nothing but that value, and none sets a message type.
	 */
	public void fireNextReportEvent() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setSoftkeys(0xC3);
		}
	}
	
	public void fireNextPageEvent() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setSoftkeys(0xF1);
		}
	}
	
	public void firePreviousPageEvent() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setSoftkeys(0xF0);
		}
	}
	
	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#getMessage()
	 */
	public DeviceMessage getMessage() throws IOException {
		// The slot is read and cleared under the same lock the fire methods use, so each fired
		// message reaches exactly one caller, and null comes back when nothing was fired since the
		// last read.
		synchronized (this) {
			DeviceMessage m = currentMessage;
			if (currentMessage != null)
				currentMessage = null;
			return m;
		}
	}

	/**
	 * Outgoing bytes are dropped and not recorded anywhere.
	 */
	public void sendMessage(byte[] message) {
		
	}
	
	public void setDeviceType(DeviceType type) {
		deviceType = type;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getDeviceType()
	 */
	public DeviceType getDeviceType() {
		return deviceType;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getBatteryLevel()
	 */
	public int getBatteryLevel() {
		return -1;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getProductName()
	 */
	public String getProductName() {
		return "FakeMobi";
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getManufacturer()
	 */
	public String getManufacturer() {
		return "zalriTia";
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getFirmWareVersion()
	 */
	public String getFirmWareVersion() {
		return firmWareVersion;
	}

	public void setFirmWareVersion(String firmWareVersion) {
		this.firmWareVersion = firmWareVersion;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#initializeDevice()
	 */
	public void initializeDevice() throws IOException {
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#setLock(boolean)
	 */
	public void setLock(boolean lock) {
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#isLocked()
	 */
	public boolean isLocked() {
		return false;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#hasInput()
	 */
	public boolean hasInput() throws IOException {
		// Reports false even while a fired message is pending, so only polling getMessage finds
		// fired messages.
		return false;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#writeDisplayNameToDevice(java.lang.String)
	 */
	public void writeDisplayNameToDevice(String name) {
		
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#setDeviceMessageParser(IDeviceMessageParser)
	 */
	public void setDeviceMessageParser(IDeviceMessageParser parser) {
		
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getSerialNumber()
	 */
	public String getSerialNumber() {
		return "-2";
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


}
