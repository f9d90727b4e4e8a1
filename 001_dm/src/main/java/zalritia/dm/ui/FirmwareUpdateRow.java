package zalritia.dm.ui;

import zalritia.dm.IDevice;
import zalritia.dm.firmware.IFirmware;

/**
 * One row of the firmware update table: a device and the newer firmware found for it.
 */
public class FirmwareUpdateRow {
	private final IDevice device;
	private final IFirmware firmware;
	/**
	 * Rows start unticked. Equality is identity, since equals is not overridden.
	 */
	private boolean selected = false;

	public FirmwareUpdateRow(IDevice device, IFirmware firmware) {
		this.device = device;
		this.firmware = firmware;
	}

	public IDevice getDevice() {
		return device;
	}

	public IFirmware getFirmware() {
		return firmware;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** The device's name and the revision it gets, e.g. "Mobi (4000813G)". */
	@Override
	public String toString() {
		return device.getDisplayName() + " (" + firmware.getRevision() + ")";
	}
}
