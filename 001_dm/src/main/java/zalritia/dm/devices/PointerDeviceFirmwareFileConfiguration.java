package zalritia.dm.devices;

import zalritia.dm.firmware.FirmwareFileConfiguration;
import zalritia.dm.firmware.FirmwareRecord;
import zalritia.dm.firmware.FirmwareRecordParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Reads the Intel HEX firmware of an RF-hub pointer device (Mobi, hub, dual whiteboard) into a
 * flat char image from address 0, filling address gaps with 0xFF; the image ends with the last
 * data byte.
 */
public class PointerDeviceFirmwareFileConfiguration extends FirmwareFileConfiguration<char[]> {
    private static final Logger logger = Logger.getLogger(PointerDeviceFirmwareFileConfiguration.class.getName());

    public PointerDeviceFirmwareFileConfiguration(String filePath) throws Exception {
        super(filePath, "");
    }

    public PointerDeviceFirmwareFileConfiguration(String filePath, String version) throws Exception {
        super(filePath, version);
    }

    /**
     * @param blockSize the largest image the device takes; data beyond it makes the file invalid
     * @return the image, or null for a non-positive size, an invalid record or checksum, or an I/O error
     */
    public char[] read(int blockSize) {
        char[] firmware = null;
        if (blockSize > 0) {
            firmware = new char[blockSize];
            // Addresses that no record writes stay 0xFF in the image.
            Arrays.fill(firmware, (char) 0xFF);
            int end = 0;
            // Set before reading so the loop runs; any bad record clears it and ends the loop.
            isValid = true;
            try {
                BufferedReader input = new BufferedReader(new FileReader(filePath));
                try {
                    FirmwareRecord frec = new FirmwareRecord();
                    long linearAddress = 0;
                    String line;
                    while (isValid && (line = input.readLine()) != null) {
                        line = line.trim();
                        if (line.length() == 0) {
                            continue;
                        }
                        FirmwareRecordParser.getInstance().parse(line, frec);
                        if (!frec.isValidRecord()) {
                            logger.warning("Invalid hex file format: " + line);
                            isValid = false;
                        } else if (!frec.isValidChecksum()) {
                            logger.warning("ERROR: Checksum error: " + line);
                            isValid = false;
                        } else if (frec.getRecordType() == FirmwareRecord.DATA) {
                            // Type 4 records give the upper 16 bits: linear 0x0001 with field
                            // 0x0200 gives address 0x10200.
                            int address = (int) ((linearAddress << 16) + frec.getAddressField());
                            for (int j = 0; j < frec.getDataPayLoad().getSize(); j++) {
                                // Data beyond blockSize throws ArrayIndexOutOfBoundsException,
                                // which the catch below turns into an invalid file.
                                firmware[address + j] = (char) frec.getDataPayLoad().getPayload()[j];
                            }
                            // End is the highest address written plus one, so records may come in
                            // any order.
                            end = Math.max(end, address + frec.getRecordLength());
                        } else if (frec.getRecordType() == FirmwareRecord.EXTENDED_LINEAR_ADDRESS) {
                            linearAddress = frec.getExtendedAddress();
                        } else if (frec.isEndOfFile()) {
                            // Lines after the end-of-file record are never read; other record
                            // types, such as start linear address, are skipped.
                            break;
                        }
                    }
                } finally {
                    input.close();
                }
            } catch (Exception ex) {
                // Includes data addressed beyond blockSize.
                logger.warning("" + ex);
                isValid = false;
            }
            // A file with no data gives null, not an empty image.
            firmware = (isValid && end > 0) ? Arrays.copyOf(firmware, end) : null;
            // Also false for a file without data, even when every record was valid.
            isValid = firmware != null;
            logger.info(String.format("Firmware data size %d.", end));
        }
        return firmware;
    }
}
