package zalritia.dm.firmware;

import org.simpleframework.xml.Attribute;

/**
 * The Class Firmware defines information for a particular firmware file to be programmed.
 */
public class Firmware implements IFirmware {

	/** The board specific name for the firmware, generally the firmware name is derived from the device name. */
	@Attribute
	private String name;

	/**
	 * Information about the firmware image including the revision number.
	 */
	@Attribute
	private String revision;

	/**
	 * A relative path to the firmware image (.hex) file. The file can either be a full absolute path or a path specified relatively to the path where the manifest file is located.
	 */
	@Attribute
	private String hexFile;

	/** The note file. */
	@Attribute(required = false)
	private String noteFile;

	/** Whether or not the note file exists. */
	@Attribute(required = false)
	private boolean noteFileExists;

	/**
	 * These sentinels are negative so they can never collide with a parsed revision number, which
	 * is checked with >= 0.
	 */
	private static final int ALPHA_FORMAT = -1;
	private static final int INVALID_FORMAT = -2;

	/**
	 * Instantiates a new firmware object.
	 * 
	 * @param name
	 *            of the firmware without file extensions
	 * @param revision
	 * @param hexFile
	 *            firmware (*.hex) file
	 */
	public Firmware(String name, String revision, String hexFile, String noteFile, boolean noteFileExists) {
		this.name = name;
		this.revision = revision;
		this.hexFile = hexFile;
		this.noteFile = noteFile;
		this.noteFileExists = noteFileExists;
	}

	/**
	 * @return the file name of the file containing the notes
	 */
	public String getNoteFile() {
		return noteFile;
	}

	/**
	 * @return true if the file containing the notes exist
	 */
	public boolean doesNoteFileExist() {
		return noteFileExists;
	}

	/**
	 * Gets the firmware name.
	 * 
	 * @return the name of the firmware
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the file name of the firmware image.
	 * 
	 * @return the file name of the firmware image
	 */
	public String getHexFile() {
		return hexFile;
	}

	/**
	 * Gets the revision.
	 * 
	 * @return the revision
	 */
	public String getRevision() {
		return revision;
	}

	/*
	 * (non-Javadoc)
	 * @see zalritia.dm.firmware.IFirmware#isHigherVersion(java.lang.String)
	 */
	public int isHigherVersion(String revisionToCheckAgainst) {
		// Returns a positive value if this revision is higher, negative if lower, and 0 when
		// either side is unparseable. For example, "rev-01" vs "rev-00" gives 1.
		int results = 0;

		int otherRev = getNumericRevision(revisionToCheckAgainst);
		int myRev = getNumericRevision(revision);

		if (otherRev >= 0 && myRev >= 0) {
			results = myRev - otherRev;
		} else if (otherRev >= 0 && myRev == ALPHA_FORMAT) {
			results = 1;
		} else {
			// Any revision with a non-numeric dash suffix makes the result 0, so neither side
			// counts as higher.
			if (otherRev == INVALID_FORMAT || myRev == INVALID_FORMAT) {
				results = 0;
			} else {
				// Reached when both revisions have no dash, or when this one is numeric and the
				// other has none. In both cases plain string ordering decides.
				results = this.revision.compareTo(revisionToCheckAgainst);
			}
		}
		return results;
	}

	/**
	 * Overridden toString.
	 * 
	 * @return the revision
	 */
	@Override
	public String toString() {
		return revision;
	}

	// Number after the first dash; ALPHA_FORMAT if there is no dash, INVALID_FORMAT if it is not a number
	private int getNumericRevision(String revision) {
		int numericRev = ALPHA_FORMAT;
		// Only a dash after position 0 counts. A leading dash leaves the revision as ALPHA_FORMAT.
		final int dashPosition = revision.indexOf('-');

		if (dashPosition > 0) {
			String numericPortion = revision.substring(dashPosition + 1);
			try {
				// Integer.parseInt accepts a sign, so "rev--3" parses as -3. Because -3 is below
				// zero, later comparisons treat it as non-numeric.
				numericRev = Integer.parseInt(numericPortion);
			} catch (NumberFormatException e) {
				System.out.println("NumberFormatException while converting numeric revision");
				numericRev = INVALID_FORMAT;
			}
		}

		return numericRev;
	}

	/**
	 * Private Constructor required by framework.
	 */
	@SuppressWarnings("unused")
	private Firmware() {
		super();
	}
}
