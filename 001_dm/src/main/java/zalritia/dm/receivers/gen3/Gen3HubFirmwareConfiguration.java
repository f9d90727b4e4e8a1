package zalritia.dm.receivers.gen3;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Base (hub) firmware: an Intel HEX file, downloaded one record per directive. */
public class Gen3HubFirmwareConfiguration extends Gen3FirmwareConfiguration {

	protected Gen3HubFirmwareConfiguration(String fileLocation, byte[] data) {
		super(fileLocation, data);
	}

	/**
	 * Reads the file the same way as the clicker firmware, but the result is of the hub type.
	 */
	public static Gen3HubFirmwareConfiguration getInstance(String fileLocation) throws IOException {
		return new Gen3HubFirmwareConfiguration(fileLocation, Files.readAllBytes(new File(fileLocation).toPath()));
	}
}
