package zalritia.dm.firmware;

import zalritia.dm.IDevice;

import java.util.Hashtable;

/**
 * Result of a check for firmware updates: its state and, per device, the newer firmware found.
 */
public class FirmwareUpdateResult {
	/**
	 * Until a check sets them, a result reads NO_UPDATEABLE_DEVICE with an empty table.
	 */
	private FirmwareUpdateState state = FirmwareUpdateState.NO_UPDATEABLE_DEVICE;
	private Hashtable<IDevice, IFirmware> deviceFirmwareTable = new Hashtable<IDevice, IFirmware>();

	public FirmwareUpdateState getState() {
		return state;
	}

	public void setState(FirmwareUpdateState state) {
		this.state = state;
	}

	/**
	 * Returns the live table, so changes made by callers show in this result.
	 */
	public Hashtable<IDevice, IFirmware> getDeviceFirmwareTable() {
		return deviceFirmwareTable;
	}

	public void setDeviceFirmwareTable(Hashtable<IDevice, IFirmware> deviceFirmwareTable) {
		this.deviceFirmwareTable = deviceFirmwareTable;
	}

	@Override
	public String toString() {
		return state + " " + deviceFirmwareTable;
	}
}
