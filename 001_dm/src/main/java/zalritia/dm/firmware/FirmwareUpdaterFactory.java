/*
 * Picks and builds the firmware updater for one device. The connection type selects the branch,
 * then the device type selects the file configuration and updater class, and the first matching
 * test wins. USB and simulated devices cover pointer devices, Touchboard, Touchboard2, wireless
 * touch, Gen3 receivers and Gen2 HID receivers; serial devices cover the Gen2 stick and wedge. Any
 * exception during construction is caught, its message is stored for getErrorMessage, and null is
 * returned.
 */
package zalritia.dm.firmware;

import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.devices.PointerDeviceFirmwareFileConfiguration;
import zalritia.dm.devices.TouchRFFirmwareFileConfiguration;
import zalritia.dm.devices.Touchboard2FirmwareFileConfiguration;
import zalritia.dm.devices.TouchboardFirmwareFileConfiguration;
import zalritia.dm.receivers.Gen2SrsHidDevice;
import zalritia.dm.receivers.Gen3SrsDevice;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.receivers.gen2.Gen2HubFirmwareFileConfiguration;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;

import java.util.logging.Logger;

public class FirmwareUpdaterFactory {
	/**
	 * Message of the latest failed create; a successful call does not clear it, and it is null
	 * when the exception carried no message.
	 */
	private static String errorMessage = "";
	private static final Logger logger = Logger.getLogger(FirmwareUpdaterFactory.class.getName());

	/**
	 * Create the correct firmware updater for the input device you want to update.
	 * 
	 * @param inputDevice
	 *            The device to be updated.
	 * @param zipFileNameToExtract
	 *            The name of the zip file to extract from.
	 * @param firmwareStoredPath
	 *            The location the firmware files are stored in.
	 * @return A FirmwareUpdater object appropriate for the device to be updated.
	 */
	public static FirmwareUpdater create(IDevice inputDevice, String zipFileNameToExtract, String firmwareStoredPath) {
		// Stays null for a null device, for a connection or device type that no branch matches, or
		// when an exception is thrown.
		FirmwareUpdater updater = null;

		try {
			if (inputDevice != null) {
				if (inputDevice.getConnectionType().isUSB() || inputDevice.getConnectionType().isSimulated()) {
					// The casts below assume the device object has the matching interface or
					// class; if it does not, the ClassCastException is caught below and null is
					// returned.
					if (inputDevice.getDeviceType().isRFCommHub() || inputDevice.getDeviceType().isMobi() || inputDevice.getDeviceType().isDualWhiteboard()) {
						PointerDeviceFirmwareFileConfiguration config = new PointerDeviceFirmwareFileConfiguration(zipFileNameToExtract, firmwareStoredPath);
						updater = new PointerDeviceFirmwareUpdater((IPointerDevice) inputDevice, config);

					}
					else if (inputDevice.getDeviceType().isTouchboard() || inputDevice.getDeviceType().isTouchboardDfu()) {
						TouchboardFirmwareFileConfiguration config = new TouchboardFirmwareFileConfiguration(zipFileNameToExtract, firmwareStoredPath);
						updater = new TouchboardFirmwareUpdater((IPointerDevice) inputDevice, config);

					}
					else if (inputDevice.getDeviceType().isTouchboard2() || inputDevice.getDeviceType().isTouchboard2Dfu()) {
						Touchboard2FirmwareFileConfiguration config = new Touchboard2FirmwareFileConfiguration(zipFileNameToExtract, firmwareStoredPath);
						updater = new Touchboard2FirmwareUpdater((IPointerDevice) inputDevice, config);

					}
					else if (inputDevice.getDeviceType().isWirelessTouch()) {
						TouchRFFirmwareFileConfiguration config = new TouchRFFirmwareFileConfiguration(zipFileNameToExtract, firmwareStoredPath);
						updater = new TouchRFFirmwareUpdater((IPointerDevice) inputDevice, config);

					}
					else if (inputDevice.getDeviceType().isReceiverGen3()) {
						// Built from the zip file name alone; firmwareStoredPath is not passed to
						// the Gen3 configuration.
						Gen3HubFirmwareConfiguration config = Gen3HubFirmwareConfiguration.getInstance(zipFileNameToExtract);
						updater = new PulseFirmwareUpdater((Gen3SrsDevice) inputDevice, config);

					}
					else if (inputDevice.getDeviceType().isGen2HID()) {
						Gen3HubFirmwareConfiguration config = Gen3HubFirmwareConfiguration.getInstance(zipFileNameToExtract);
						updater = new Gen2HidFirmwareUpdater((Gen2SrsHidDevice) inputDevice, config);
					}
				}
				else if (inputDevice.getConnectionType().isSerial()) {
					// Built before the device type is checked, so a serial device of another type
					// still creates the configuration but gets no updater.
					Gen2HubFirmwareFileConfiguration config = Gen2HubFirmwareFileConfiguration.getInstance(zipFileNameToExtract);
					if (inputDevice.getDeviceType().isCpsRfGen2Stick()) {
						updater = new Gen2HubFirmwareUpdater((SrsDevice) inputDevice, config);
					}
					else if (inputDevice.getDeviceType().isGen2Wedge()) {
						updater = new Gen2WedgeFirmwareUpdater((SrsDevice) inputDevice, config);
					}
				}
			}
		}
		catch (Exception ex) {
			errorMessage = ex.getMessage();
			logger.warning(errorMessage);
		}

		return updater;
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

}
