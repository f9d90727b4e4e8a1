package zalritia.dm.firmware;

/**
 * Describes one firmware image by its name, revision, hex file and note file.
 */
public interface IFirmware {
	/**
	 * Get the name for this firmware.
	 * 
	 * @return The name of this firmware.
	 */
	String getName();

	/**
	 * Get the firmware revision.
	 * 
	 * @return The revision.
	 */
	String getRevision();

	/**
	 * Get the name of the HEX filename for this firmware.
	 * 
	 * @return The name of the HEX file.
	 */
	String getHexFile();

	/**
	 * Get the name of the TXT filename for this firmware notes.
	 * 
	 * @return The name of the note file.
	 */
	String getNoteFile();

	/**
	 * Check to see if the associated note file exists.
	 * 
	 * @return true - the note file exists; false - the note file does not exist.
	 */
	boolean doesNoteFileExist();

	/**
	 * Compare the given revision with this firmware revision.
	 * 
	 * @param revision
	 *            The revision to check against this firmware revision.
	 * @return The result of the comparison.
	 */
	int isHigherVersion(String revision);
}
