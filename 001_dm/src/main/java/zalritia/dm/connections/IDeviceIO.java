package zalritia.dm.connections;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.ICalibrateListener;

import java.awt.Point;
import java.io.IOException;
import java.util.List;

/**
 * The IO of one connected device: its identity, its state and the messages sent to it.
 * The defaults suit devices without calibration, a message queue or settable size.
 */
public interface IDeviceIO {
	public void setDeviceMessageParser(IDeviceMessageParser parser);
	public String getSerialNumber();
	public int getBatteryLevel();
	public DeviceType getDeviceType();
	public void setDeviceType(DeviceType type);
	public String getFirmWareVersion();
	public String getManufacturer();
	public String getProductName();
	public boolean hasInput() throws IOException;
	public void sendMessage(byte[] message);
	public void initializeDevice() throws IOException;
	public boolean isLocked();
	public void setLock(boolean lock);
	public void writeDisplayNameToDevice(String displayName);

	/**
	 * Devices without calibration do nothing here and report no points or transformations (null).
	 */
	public default void calibrate(ICalibrateListener listener) {
	}

	public default List<Point> getCalibrationPoints() {
		return null;
	}

	public default Double[][][] getXtransformation() {
		return null;
	}

	public default Double[][][] getYtransformation() {
		return null;
	}

	/** Drops queued input of the device. */
	public default void clearMessage() {
	}

	/**
	 * Ignored by default; only devices whose size is set from outside override these.
	 */
	public default void setMaxX(int maxX) {
	}

	public default void setMaxY(int maxY) {
	}
}
