package zalritia.dm.firmware;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A firmware file on disk and the revision it holds; subclasses read it into the form their
 * device's IO writes (T) and say whether it is valid.
 */
public abstract class FirmwareFileConfiguration<T> {
	protected String filePath;
	protected String version;
	/**
	 * False until a read succeeds.
	 */
	protected boolean isValid = false;

	/**
	 * @param filePath the firmware file
	 * @param version the revision (or hardware version) the file is meant for; may be empty
	 * @throws FileNotFoundException if there is no such file
	 */
	public FirmwareFileConfiguration(String filePath, String version) throws Exception {
		// A path to a folder also counts as not found.
		if (filePath == null || !new File(filePath).isFile()) {
			throw new FileNotFoundException("Firmware file not found: " + filePath);
		}
		this.filePath = filePath;
		// Null becomes empty, so getVersion never returns null.
		this.version = version == null ? "" : version;
	}

	/**
	 * Reads the firmware; what size means (block size, base address) depends on the file format.
	 *
	 * @return the firmware, or null if it could not be read
	 */
	public abstract T read(int size);

	public String getFilePath() {
		return filePath;
	}

	public String getVersion() {
		return version;
	}

	/** Whether the last read found a valid file. */
	public boolean isValid() {
		return isValid;
	}
}
