/*
 * Names the outcomes of a check for firmware updates; each predicate tests for one constant, and
 * NO_CONNECTED_DEVICES has no predicate.
 */
package zalritia.dm.firmware;

/**
 * Outcome of a check for firmware updates.
 */
public enum FirmwareUpdateState {
	SUCCESS,
	DOWNLOAD_FAILED,
	READ_FAILED,
	NO_CONNECTED_DEVICES,
	NO_UPDATEABLE_DEVICE,
	DEVICES_HAVE_LATEST_FIRMWARE;

	public boolean isSuccess() {
		return this == SUCCESS;
	}

	public boolean isDownloadFailed() {
		return this == DOWNLOAD_FAILED;
	}

	public boolean isReadFailed() {
		return this == READ_FAILED;
	}

	public boolean hasNoUpdateableDevice() {
		return this == NO_UPDATEABLE_DEVICE;
	}

	public boolean hasLatestFirmware() {
		return this == DEVICES_HAVE_LATEST_FIRMWARE;
	}
}
