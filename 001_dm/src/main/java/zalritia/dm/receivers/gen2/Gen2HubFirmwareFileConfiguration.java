package zalritia.dm.receivers.gen2;

import zalritia.dm.firmware.FirmwareFileConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Firmware of a serial Gen2 receiver (stick or wedge): an Intel HEX file whose records are sent
 * to the receiver as text lines.
 */
public class Gen2HubFirmwareFileConfiguration extends FirmwareFileConfiguration<String> {
	private static final Logger logger = Logger.getLogger(Gen2HubFirmwareFileConfiguration.class.getName());

	/**
	 * Index of the next unread line. It only moves forward.
	 */
	private int nextLine;

	private Gen2HubFirmwareFileConfiguration(String filePath) throws Exception {
		super(filePath, "");
	}

	public static Gen2HubFirmwareFileConfiguration getInstance(String filePath) throws Exception {
		return new Gen2HubFirmwareFileConfiguration(filePath);
	}

	/** The next records of the file (at most size of them, one per line), or null at its end. */
	public String read(int size) {
		try {
			// The whole file is read again on every call, so changes to the file between calls
			// affect later chunks.
			List<String> lines = Files.readAllLines(Paths.get(filePath), StandardCharsets.US_ASCII);
			if (nextLine >= lines.size()) {
				return null;
			}
			int end = Math.min(lines.size(), nextLine + size);
			// Records are joined by "\n", with no newline after the last one.
			String records = String.join("\n", lines.subList(nextLine, end));
			nextLine = end;
			isValid = true;
			return records;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot read firmware file " + filePath, e);
			// nextLine is left unchanged, so a later call starts again at the same line.
			isValid = false;
			return null;
		}
	}
}
