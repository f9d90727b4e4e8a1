package zalritia.dm;

import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;

import java.io.IOException;

/**
 * Informed of a device's state changes and of it becoming the active device.
 */
public interface IDeviceListener {

	public void handleDeviceStateChanged(IDevice device, DeviceStateChange change);

	/**
	 * May throw IOException, which the caller must handle.
	 */
	public void activeDevice(IDevice device, TabletTransducer transducer) throws IOException;
}
