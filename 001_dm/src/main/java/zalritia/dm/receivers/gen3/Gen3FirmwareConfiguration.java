package zalritia.dm.receivers.gen3;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Clicker (keypad) firmware: an Intel HEX file, downloaded one record per directive.
 */
public class Gen3FirmwareConfiguration {
	public String fileLocation;
	protected byte[] data;

	protected Gen3FirmwareConfiguration(String fileLocation, byte[] data) {
		this.fileLocation = fileLocation;
		this.data = data;
	}

	public static Gen3FirmwareConfiguration getInstance(String fileLocation) throws IOException {
		// Reads the whole file at once; a missing or unreadable file raises IOException.
		return new Gen3FirmwareConfiguration(fileLocation, Files.readAllBytes(new File(fileLocation).toPath()));
	}

	public byte[] getData() {
		return data;
	}

	/** The records of the HEX file as bytes (length, address, type, data, checksum). */
	public List<byte[]> getRecords() {
		List<byte[]> records = new ArrayList<byte[]>();
		// Accepts LF or CRLF line ends; lines that do not start with a colon, blank ones included,
		// are skipped.
		for (String line : new String(data, StandardCharsets.US_ASCII).split("\r?\n")) {
			line = line.trim();
			if (line.startsWith(":")) {
				// Two hex digits per byte after the colon; a line of 43 characters gives 21 bytes,
				// and a non-hex digit throws NumberFormatException.
				byte[] record = new byte[(line.length() - 1) / 2];
				for (int i = 0; i < record.length; i++) {
					record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
				}
				records.add(record);
			}
		}
		return records;
	}
}
