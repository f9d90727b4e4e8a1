/*
 * Lists the steps and outcomes that validation and update report through FirmwareEvent.
 */
package zalritia.dm.firmware.event;

/**
 * The steps and outcomes a firmware validation or update reports.
 */
public enum FirmwareEventType {
	STARTED,
	COMPLETED,
	FAILED,
	FIRMWARE_WRITE,
	BOOTLOADER_REQUEST,
	BOOTLOADER_REQUEST_FAILED,
	BOOTLOADER_FOUND,
	BOOTLOADER_NOT_FOUND,
	WAIT_RESET;

	/**
	 * Each predicate compares by identity; FIRMWARE_WRITE and BOOTLOADER_FOUND have none, so
	 * callers test them with ==.
	 */
	public boolean isStarted() {
		return this == STARTED;
	}

	public boolean isCompleted() {
		return this == COMPLETED;
	}

	public boolean isFailed() {
		return this == FAILED;
	}

	public boolean isBootloaderRequest() {
		return this == BOOTLOADER_REQUEST;
	}

	public boolean isBootloaderRequestFailed() {
		return this == BOOTLOADER_REQUEST_FAILED;
	}

	public boolean isBootloaderNotFound() {
		return this == BOOTLOADER_NOT_FOUND;
	}

	public boolean isWaitReset() {
		return this == WAIT_RESET;
	}
}
