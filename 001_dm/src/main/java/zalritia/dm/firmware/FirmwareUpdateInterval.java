package zalritia.dm.firmware;

/**
 * How often the firmware reminder checks for updates. The value is what the preferences store.
 */
public enum FirmwareUpdateInterval {
	DAILY(0, 1),
	WEEKLY(1, 7),
	MONTHLY(2, 30);

	/**
	 * 86,400,000 ms. It is a long so that MONTHLY's 30 days (2,592,000,000 ms) does not overflow
	 * an int.
	 */
	private static final long MILLISECONDS_PER_DAY = 24L * 60 * 60 * 1000;
	private final int value;
	private final int numberOfDays;

	private FirmwareUpdateInterval(int value, int numberOfDays) {
		this.value = value;
		this.numberOfDays = numberOfDays;
	}

	public int getValue() {
		return value;
	}

	public int getNumberOfDays() {
		return numberOfDays;
	}

	public long getMilliseconds() {
		return numberOfDays * MILLISECONDS_PER_DAY;
	}

	/** The interval stored as value; an unknown value gives WEEKLY, the default. */
	public static FirmwareUpdateInterval valueOf(int value) {
		for (FirmwareUpdateInterval interval : values()) {
			if (interval.value == value) {
				return interval;
			}
		}
		return WEEKLY;
	}
}
