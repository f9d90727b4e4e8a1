package zalritia.dm.receivers.gen3;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The text table of the clicker displays (.pulsestring, .sparkstring, ...), downloaded in
 * chunks of raw bytes.
 */
public class Gen3StringsDownloadConfiguration extends Gen3FirmwareConfiguration {

	protected Gen3StringsDownloadConfiguration(String fileLocation, byte[] data) {
		super(fileLocation, data);
	}

	/**
	 * Reads the whole file; the table goes out as raw bytes from getData, not as HEX records.
	 */
	public static Gen3StringsDownloadConfiguration getInstance(String fileLocation) throws IOException {
		return new Gen3StringsDownloadConfiguration(fileLocation, Files.readAllBytes(new File(fileLocation).toPath()));
	}
}
