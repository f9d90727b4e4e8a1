/*
 * Stands in for the I/O of a pointer device that has just disconnected. It keeps only the device
 * type and a firmware-update flag. Every other call is a no-op or returns a fixed value: zero
 * battery and extents, null version, manufacturer and size strings, an empty product name, serial
 * "-2", no input, and false for lock and each mode query or switch. The device type is the one
 * field mapped for Simple XML.
 */
package zalritia.dm.connections;

import zalritia.dm.deviceapi.xml.DeviceType;

import java.io.IOException;

import org.simpleframework.xml.Element;

/**
 * Class to represent a recently disconnected device and the information
 * that may be useful to other objects/servers
 * 
 */
public class DisconnectedDeviceIO implements IPointerDeviceIO{

	@Element(required = false)
	private DeviceType deviceType = DeviceType.UNKNOWN;
	/**
	 * Starts false and changes only through setPerformingFirmwareUpdate.
	 */
	private boolean performingFirmwareUpdate;
	
	@SuppressWarnings("unused")
	private DisconnectedDeviceIO(){}
	
	public DisconnectedDeviceIO(DeviceType deviceType){
		this.deviceType = deviceType;
	}
	
	@Override
	public boolean isPerformingFirmwareUpdate() {
		return performingFirmwareUpdate;
	}

	@Override
	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
		this.performingFirmwareUpdate = performingFirmwareUpdate;		
	}

	@Override
	public void writeDisplayNameToDevice(String friendlyName){
		// no op
	}
	@Override
	public void beep() {
		// no op		
	}

	@Override
	public int getBatteryLevel() {
		return 0;
	}

	@Override
	public String getDeviceSizeDisplayString() {
		return null;
	}

	@Override
	public DeviceType getDeviceType() {
		return deviceType;
	}

	@Override
	public String getFirmWareVersion() {
		return null;
	}

	@Override
	public String getManufacturer() {
		return null;
	}

	@Override
	public int getMaxX() {
		return 0;
	}

	@Override
	public int getMaxY() {
		return 0;
	}

	@Override
	public DeviceMessage getMessage() throws IOException {
		// Callers receive null rather than a message, because there is no device left to read
		// from.
		return null;
	}

	@Override
	public String getProductName() {
		return "";
	}

	@Override
	public boolean hasInput() throws IOException {
		// Always false, so a polling loop never calls getMessage on this object.
		return false;
	}

	@Override
	public void initializeDevice() throws IOException {
		//no op
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void sendMessage(byte[] message) {
		// no op
	}

	@Override
	public void setDeviceType(DeviceType type) {
		this.deviceType = type;
	}

	@Override
	public void setLock(boolean lockBool) {
		//no op		
	}

	@Override
	public void setDeviceMessageParser(IDeviceMessageParser deviceMessageParser) {
		//no op
	}

	@Override
	public String getSerialNumber() {
		// Fixed serial "-2" in place of a real device serial number.
		return "-2";
	}

	@Override
	public void setInactivityTime(int activityTime) {
		//no op
	}

	@Override
	public boolean activateAbsoluteMode() {
		return false;
	}

	@Override
	public boolean activateMouseMode(boolean setMouseMode) {
		return false;
	}

	@Override
	public boolean isMouseModeDevice() {
		return false;
	}

}
