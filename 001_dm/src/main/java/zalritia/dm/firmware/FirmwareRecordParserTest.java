/*
 * Checks FirmwareRecordParser on hand-built Intel HEX lines, reusing one FirmwareRecord that each
 * parse call resets before filling it again.
 */
package zalritia.dm.firmware;

import junit.framework.TestCase;

/**
 * Intel HEX record rules: fields, record types, checksum and malformed lines.
 */
public class FirmwareRecordParserTest extends TestCase {
	private FirmwareRecord record = new FirmwareRecord();

	private void parse(String line) {
		FirmwareRecordParser.getInstance().parse(line, record);
	}

	public void testDataRecord() {
		// Bytes 03+00+30+00+02+33+7A sum to 0xE2, and the checksum 0x1E brings the total to 0x100,
		// which is 0 modulo 256.
		parse(":0300300002337A1E");
		assertTrue(record.isValidRecord());
		assertTrue(record.isValidChecksum());
		assertEquals(FirmwareRecord.DATA, record.getRecordType());
		assertEquals(3, record.getRecordLength());
		assertEquals(0x0030, record.getAddressField());
		assertEquals(3, record.getDataPayLoad().getSize());
		assertEquals(0x7A, record.getDataPayLoad().getPayload()[2]);
	}

	public void testExtendedLinearAddressAndEndOfFile() {
		parse(":020000040800F2");
		assertTrue(record.isValidChecksum());
		assertEquals(FirmwareRecord.EXTENDED_LINEAR_ADDRESS, record.getRecordType());
		assertEquals(0x0800, record.getExtendedAddress());
		// The byte count 00, address 0000 and type 01 plus the checksum FF make 0x100.
		parse(":00000001FF");
		assertTrue(record.isValidChecksum());
		assertTrue(record.isEndOfFile());
		assertEquals(0, record.getDataPayLoad().getSize());
	}

	public void testBadChecksum() {
		// Only the checksum differs, so the total is 0x101: the record stays valid but its
		// checksum does not.
		parse(":0300300002337A1F");
		assertTrue(record.isValidRecord());
		assertFalse(record.isValidChecksum());
	}

	public void testMalformedLines() {
		parse("0300300002337A1E");
		assertFalse(record.isValidRecord());
		// Byte count says 4 bytes, the line holds 3.
		parse(":0400300002337A1E");
		assertFalse(record.isValidRecord());
		// G is not a hex digit, so the parser returns before it marks the record valid.
		parse(":03003000G2337A1E");
		assertFalse(record.isValidRecord());
		// Record type 06 does not exist.
		parse(":00000006FA");
		assertFalse(record.isValidRecord());
	}
}
