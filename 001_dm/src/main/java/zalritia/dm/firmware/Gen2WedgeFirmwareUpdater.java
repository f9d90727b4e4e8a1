package zalritia.dm.firmware;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.receivers.gen2.Gen2HubFirmwareFileConfiguration;

/**
 * Updater for the serial Gen2 wedge receiver: takes its firmware as the Gen2 stick does, and
 * needs longer to restart.
 */
public class Gen2WedgeFirmwareUpdater extends Gen2HubFirmwareUpdater {
	/**
	 * Used for both the wait after writing and, through getResetDelay, the actual work: 20 steps
	 * of 512.
	 */
	private static final int WEDGE_RESET_DELAY = 10000;

	public Gen2WedgeFirmwareUpdater(SrsDevice device, Gen2HubFirmwareFileConfiguration firmwareFileConfiguration) {
		super(device, firmwareFileConfiguration);
	}

	@Override
	protected int getResetDelay() {
		return WEDGE_RESET_DELAY;
	}

	/**
	 * Hides the hub's static method; only a call through this class gets the wedge estimate.
	 */
	public static int getEstimatedAmountOfWork(DeviceType deviceType) {
		return estimateWork(WEDGE_RESET_DELAY);
	}
}
