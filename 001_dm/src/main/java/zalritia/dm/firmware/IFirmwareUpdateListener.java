package zalritia.dm.firmware;

import zalritia.dm.firmware.event.FirmwareEvent;

/**
 * Told of the validation and update steps of a FirmwareUpdater and of its progress.
 */
public interface IFirmwareUpdateListener extends IProgressListener {
	/**
	 * Gets STARTED, then COMPLETED or FAILED, for the check of the firmware file.
	 */
	void validationPerformed(FirmwareEvent event);

	void updatePerformed(FirmwareEvent event);
}
