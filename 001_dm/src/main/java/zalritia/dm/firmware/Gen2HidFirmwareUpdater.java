package zalritia.dm.firmware;

import zalritia.dm.receivers.Gen2SrsHidDevice;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;

/**
 * Updater for the Gen2 HID receiver. Its hub takes firmware the way the Pulse hub does, as
 * acknowledged directives built from a Gen3 hub firmware file.
 */
public class Gen2HidFirmwareUpdater extends PulseFirmwareUpdater {

	/**
	 * All update steps are PulseFirmwareUpdater's; only the device and file types are narrowed.
	 */
	public Gen2HidFirmwareUpdater(Gen2SrsHidDevice device, Gen3HubFirmwareConfiguration firmwareFileConfiguration) {
		super(device, firmwareFileConfiguration);
	}
}
