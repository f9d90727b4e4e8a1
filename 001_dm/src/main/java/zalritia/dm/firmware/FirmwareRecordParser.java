package zalritia.dm.firmware;

/**
 * Parses one line of an Intel HEX file into a FirmwareRecord: ':' then byte count LL, address
 * AAAA, record type TT, LL data bytes and checksum CC, all as hex pairs. The checksum is the two's
 * complement of the sum of all other bytes, so all bytes of a good record sum to 0 modulo 256.
 */
public class FirmwareRecordParser {
	private static final FirmwareRecordParser instance = new FirmwareRecordParser();

	private FirmwareRecordParser() {
	}

	public static FirmwareRecordParser getInstance() {
		return instance;
	}

	/**
	 * Fills record from line. A line without the leading ':', with a non-hex digit, with a length
	 * that does not match its byte count or with an unknown record type gives an invalid record; a
	 * well formed record whose bytes do not sum to 0 gives an invalid checksum.
	 */
	public void parse(CharSequence line, FirmwareRecord record) {
		// Clears every output first, so each early return below leaves the record invalid with an
		// empty payload.
		record.setValidRecord(false);
		record.setValidChecksum(false);
		record.getDataPayLoad().setSize(0);
		// Eleven characters is the shortest record (':' plus count, address, type and checksum
		// pairs, no data), so the header reads stay inside the line.
		if (line == null || line.length() < 11 || line.charAt(0) != ':') {
			return;
		}
		int length = hexByte(line, 1);
		int addressHigh = hexByte(line, 3);
		int addressLow = hexByte(line, 5);
		int type = hexByte(line, 7);
		// The line must hold exactly the counted bytes: 3 data bytes need 11 + 2 * 3 = 17
		// characters. Checking this first keeps the data reads in range.
		if (length < 0 || addressHigh < 0 || addressLow < 0 || type < 0 || type > FirmwareRecord.START_LINEAR_ADDRESS
				|| line.length() != 11 + 2 * length) {
			return;
		}
		int sum = length + addressHigh + addressLow + type;
		int[] payload = record.getDataPayLoad().getPayload();
		for (int i = 0; i < length; i++) {
			int b = hexByte(line, 9 + 2 * i);
			if (b < 0) {
				return;
			}
			payload[i] = b;
			sum += b;
		}
		int checksum = hexByte(line, 9 + 2 * length);
		if (checksum < 0) {
			return;
		}
		record.getDataPayLoad().setSize(length);
		record.setRecordLength(length);
		record.setAddressField((addressHigh << 8) | addressLow);
		record.setRecordType(type);
		record.setValidRecord(true);
		// Only checked once the record is well formed, so a bad checksum keeps the parsed fields
		// and payload.
		record.setValidChecksum(((sum + checksum) & 0xFF) == 0);
	}

	/** The byte of the two hex digits at index, or -1 if they are not hex digits. */
	private static int hexByte(CharSequence line, int index) {
		int high = Character.digit(line.charAt(index), 16);
		int low = Character.digit(line.charAt(index + 1), 16);
		return (high < 0 || low < 0) ? -1 : (high << 4) | low;
	}
}
