package zalritia.dm.connections;

import zalritia.dm.deviceapi.xml.DeviceType;

import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * Base of the pointer devices reached through a handle of the native support library.
 */
public abstract class NativeDeviceIO implements IPointerDeviceIO {
	protected static final Logger logger = Logger.getLogger(NativeDeviceIO.class.getName());

	/**
	 * Left 0 by the no-argument constructor.
	 */
	protected long nativeInstanceHandle;

	@Element(required = false)
	private DeviceType deviceType = DeviceType.UNKNOWN;

	@Element(required = false)
	private boolean locked;

	protected NativeDeviceIO() {
	}

	public NativeDeviceIO(long nativeInstanceHandle) {
		this.nativeInstanceHandle = nativeInstanceHandle;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getManufacturer() {
		return "zalriTia";
	}

	public String getProductName() {
		// deviceType starts as UNKNOWN, so a device not yet typed still has a name.
		return deviceType.getDisplayName();
	}

	/** Wired devices report no battery. */
	public int getBatteryLevel() {
		return -1;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLock(boolean locked) {
		// Only a flag on the host; nothing is sent to the device.
		this.locked = locked;
	}

	/** Devices without a sounder only log the request. */
	public void beep() {
		logger.info("Device " + deviceType + " cannot beep");
	}

	/** Devices without a name store keep the name on the host only. */
	public void writeDisplayNameToDevice(String displayName) {
		logger.config("Device " + deviceType + " does not store a name: " + displayName);
	}

	/** Wired devices do not go to sleep. */
	public void setInactivityTime(int inactivityTime) {
	}
}
