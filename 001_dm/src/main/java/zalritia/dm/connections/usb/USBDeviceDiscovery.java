package zalritia.dm.connections.usb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Lists the URLs of the USB devices the native support library sees.
 */
public class USBDeviceDiscovery {
	private static final Logger logger = Logger.getLogger(USBDeviceDiscovery.class.getName());

	/**
	 * Empty when the native library is missing or finds nothing.
	 */
	public List<String> discoverDevices() {
		List<String> urls = new ArrayList<String>();
		try {
			// Without the native library this throws UnsatisfiedLinkError; it is caught so
			// discovery yields an empty list.
			String[] found = NativeUSB.getNativeUsbDeviceList();
			// A null array from the library means no devices.
			if (found != null) {
				urls.addAll(Arrays.asList(found));
			}
		} catch (UnsatisfiedLinkError e) {
			logger.warning("USB discovery unavailable: " + e.getMessage());
		}
		logger.info("USB devices found: " + urls);
		return urls;
	}
}
