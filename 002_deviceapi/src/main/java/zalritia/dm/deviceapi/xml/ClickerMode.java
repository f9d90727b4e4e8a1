package zalritia.dm.deviceapi.xml;

/**
 * Class representing all possible device modes.
 */

public enum ClickerMode {

    /**
     * The basic clicker mode
     */
    HE("Higher Ed", "0"),

    /**
     * The loaner clicker mode.
     */
    HE_LOANER("Higher Ed loaner", "1"),

    /**
     * The K12 clicker mode.
     */
    K12("K12", "2"),

    /**
     * The PRS clicker mode.
     */
    PRS("PRS", "3"),

    /**
     * Unknown clicker mode.
     */
    UNKNOWN("Unknown", "");

    /**
     * Shadows Enum.name() only as a field; name() still returns the constant identifier, while
     * toString returns this label.
     */
    private final String name;

    /**
     * Single numeric character matched against the first character of a device serial; UNKNOWN
     * uses "" because no serial maps to it.
     */
    private final String serialPrefix;

    ClickerMode(String name, String serialPrefix) {
        this.name = name;
        this.serialPrefix = serialPrefix;
    }

    /**
     * An alternate accessor to the name of the ClickerMode.
     *
     * @return The name of this ClickerMode.
     */
    public String toString() { return this.name; }

    /**
     * Accessor to the prefix of the device's serial number which corresponds to this mode.
     * This value is a string for convenience, but it is numeric, and only one character long.
     * If this clicker mode cannot be determined from the serial number it will return an empty String.
     *
     * @return The serial number prefix.
     */
    public String getSerialPrefix() { return this.serialPrefix; }

    /**
     * Checks if this ClickerMode is the HE mode.
     *
     * @return true if this ClickerMode is the HE mode, false otherwise.
     */
    public boolean isHE() { return equals(HE); }

    /**
     * Checks if this ClickerMode is the HE_LOANER mode.
     *
     * @return true if this ClickerMode is the HELoaner mode, false otherwise.
     */
    public boolean isHELoaner() { return equals(HE_LOANER); }

    /**
     * Checks if this ClickerMode is the K12 mode.
     *
     * @return true if this ClickerMode is the K12 mode, false otherwise.
     */
    public boolean isK12() { return equals(K12); }

    /**
     * Checks if this ClickerMode is the PRS mode.
     *
     * @return true if this ClickerMode is the PRS mode, false otherwise.
     */
    public boolean isPRS() { return equals(PRS); }

    /**
     * Checks if this ClickerMode is an unknown mode.
     *
     * @return true if this ClickerMode is an unknown mode, false otherwise.
     */
    public boolean isUnknown() { return equals(UNKNOWN); }

    /**
     * Order matches declaration order and values(); ClickerModeTest relies on this order index by
     * index.
     */
    private static ClickerMode[] CLICKER_MODES =
            {HE, HE_LOANER, K12, PRS, UNKNOWN};

    /**
     * Returns a copy of all the ClickerMode entities.
     *
     * @return - An array with all the user defined ClickerMode entities.
     */
    public static ClickerMode[] CLICKER_MODES() { return CLICKER_MODES.clone(); }

}
