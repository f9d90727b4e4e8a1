package zalritia.dm.firmware;

/**
 * Told when the firmware reminder preferences change.
 */
public interface IFirmwareUpdatePreferenceListener {
	/**
	 * FirmwareUpdateInterval.valueOf(int) maps such a value back to an interval, giving WEEKLY for
	 * an unknown one.
	 */
	void intervalChanged(int value);

	void reminderEnabled(boolean enable);
}
