/*
 * Reads an Intel HEX-style text firmware file into a char array of exactly blockSize entries,
 * parsing each line through the FirmwareRecordParser singleton into one reused FirmwareRecord.
 * Data records are placed in order, with 0xFF filling any gap between the end of one record and
 * the start of the next, and extended linear address records set the upper 16 bits of later
 * addresses. A malformed record, a checksum error, any exception (including writing past
 * blockSize), or a blockSize of zero or less yields null.
 */
package zalritia.dm.devices;

import zalritia.dm.firmware.FirmwareFileConfiguration;
import zalritia.dm.firmware.FirmwareRecord;
import zalritia.dm.firmware.FirmwareRecordParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.logging.Logger;

public class TouchRFFirmwareFileConfiguration extends FirmwareFileConfiguration<char[]> {

    private static final int HEX_FILE_EXTENDED_LINEAR_ADDRESS = 4;
    private static final int HEX_FILE_EOF = 1;
    private static final int HEX_FILE_DATA = 0;
    private static final Logger logger = Logger.getLogger(PointerDeviceFirmwareFileConfiguration.class.getName());

    /**
     * Uses an empty desired hardware version.
     */
    public TouchRFFirmwareFileConfiguration(String filePath) throws Exception {
        super(filePath, "");
    }

    public TouchRFFirmwareFileConfiguration(String filePath, String desiredHardwareVersion) throws Exception {
        super(filePath, desiredHardwareVersion);
    }

    public char[] read(int blockSize) {
        char[] firmware = null;
        // With blockSize zero or negative, nothing is read, isValid is left as it was, and null is
        // returned.
        if (blockSize > 0) {
            long time = System.currentTimeMillis();
            
            firmware = new char[blockSize];


            try {
                isValid = true;
                BufferedReader input = new BufferedReader(new FileReader(filePath));
                // linearAddress holds the upper address bits from the last type-4 record;
                // currentBaseAddress is the address just past the last data record placed.
                long linearAddress = 0;
                long currentBaseAddress = 0;
                try {
                    char[] cbuf = new char[1024];
                    int numRead;
                    // k is the length of the current line. sb is reused between lines, so
                    // characters at k and beyond are stale.
                    int k = 0;
                    // counter is the next index to write in firmware, counting both data bytes and
                    // 0xFF fill.
                    int counter = 0;
                    StringBuilder sb = new StringBuilder();
                    sb.ensureCapacity(100); 
                    FirmwareRecord frec = new FirmwareRecord();                    
                    while (((numRead = input.read(cbuf)) != -1)) {
                        for (int i = 0; i < numRead; i++) {
                            // Either CR or LF ends a line; in a CRLF pair the second character
                            // ends an empty line, which the length check skips.
                            if ((cbuf[i] == '\n') || (cbuf[i] == '\r')) {
                                // Removes the stale tail left over from a longer earlier line, so
                                // the parser sees only this line.
                                sb.delete(k, sb.length());
                                sb.ensureCapacity(100); 
                                k = 0;
                                if (sb.length() > 0) {
                                    FirmwareRecordParser.getInstance().parse(sb, frec);
                                    if (!frec.isValidRecord()) {
                                        logger.warning("Invalid hex file format: no leading ':' in a row");
                                        isValid = false;
                                        // The break leaves only the loop over the current buffer.
                                        // Reading goes on with the next chunk, but isValid stays
                                        // false, so the result is still null.
                                        break;
                                    } else if (!frec.isValidChecksum()) {
                                        logger.warning("ERROR: Checksum error");
                                        isValid = false;
                                        break;
                                    } else if (frec.getRecordType() == 0 /*HEX_FILE_DATA*/) {
                                        // Example: linearAddress 0x0001 and address field 0x0010
                                        // give 0x10010. If the previous record ended at 0x10008,
                                        // eight 0xFF values are written first; if the new address
                                        // is at or below currentBaseAddress, no fill happens and
                                        // the data is appended at counter.
                                        long address = (linearAddress << 16) + frec.getAddressField();
                                        // fill the gap up to this record's address with 0xFF
                                        for (int k1=0; k1 < (address-currentBaseAddress); k1++){ 
                                          firmware[counter++] = (char)0xFF;
                                        }
                                        
                                        for (int j = 0; j < frec.getDataPayLoad().getSize(); j++) {                                                
                                            // Data writes past blockSize throw
                                            // ArrayIndexOutOfBoundsException, which the outer
                                            // catch turns into a null result.
                                            firmware[counter++] = (char)frec.getDataPayLoad().getPayload()[j];
                                        }
                                        // The next gap is measured from the end given by the
                                        // record's declared length, not from the payload size.
                                        currentBaseAddress = address + frec.getRecordLength();
                                    } else if (frec.getRecordType() == 4) {
                                        // Type-1 and other record types are ignored, and reading
                                        // continues to the end of the file; a last line with no
                                        // line ending is never parsed.
                                        linearAddress = frec.getExtendedAddress();
                                    }
                                }
                            } else {
                                // Overwrites a stale character when the reused builder is long
                                // enough, otherwise appends.
                                if (sb.length() > k) {
                                    sb.setCharAt(k, (char) cbuf[i]);
                                } else {
                                    sb.append((char) cbuf[i]);
                                }
                                k++;
                            }
                        }
                    }
                    logger.info(String.format("Firmware data size %d.", counter));
                } finally {
                    input.close();
                }
            } catch (Exception ex) {
                logger.warning("" + ex);
                isValid = false;
            }
            // A partly filled buffer is discarded whenever validation failed.
            if (!isValid) {
                firmware = null;
            }

            logger.info(String.format("Time elapsed to read and validate firmware file: %d", System.currentTimeMillis() - time));
        }
        return firmware;
    }
}
