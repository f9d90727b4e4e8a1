package zalritia.dm.firmware;

/**
 * One Intel HEX record (":LLAAAATT[DD...]CC"), as filled in by FirmwareRecordParser. One instance
 * may be reused for every line of a file.
 */
public class FirmwareRecord {
	public static final int DATA = 0;
	public static final int END_OF_FILE = 1;
	public static final int EXTENDED_LINEAR_ADDRESS = 4;
	public static final int START_LINEAR_ADDRESS = 5;

	/** The data bytes of a record, each 0..255; only the first getSize() are in use. */
	public static class DataPayload {
		/**
		 * 255 holds the largest record, since its length field is one byte.
		 */
		private final int[] payload = new int[255];
		private int size;

		public int[] getPayload() {
			return payload;
		}

		public int getSize() {
			return size;
		}

		void setSize(int size) {
			this.size = size;
		}
	}

	private boolean validRecord;
	private boolean validChecksum;
	private int recordLength;
	private int addressField;
	private int recordType;
	private final DataPayload dataPayLoad = new DataPayload();

	public boolean isValidRecord() {
		return validRecord;
	}

	void setValidRecord(boolean validRecord) {
		this.validRecord = validRecord;
	}

	public boolean isValidChecksum() {
		return validChecksum;
	}

	void setValidChecksum(boolean validChecksum) {
		this.validChecksum = validChecksum;
	}

	public int getRecordLength() {
		return recordLength;
	}

	void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	public int getAddressField() {
		return addressField;
	}

	void setAddressField(int addressField) {
		this.addressField = addressField;
	}

	public int getRecordType() {
		return recordType;
	}

	void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public DataPayload getDataPayLoad() {
		return dataPayLoad;
	}

	/**
	 * The upper address bits an extended address record (type 2 or 4) carries: its two data bytes,
	 * high byte first. Type 4 gives bits 16-31 of the linear address, type 2 the segment (times 16).
	 */
	public long getExtendedAddress() {
		// Data bytes 0x12 0x34 give 0x1234; the bytes are 0..255, so no sign masking is needed.
		return ((long) dataPayLoad.payload[0] << 8) | dataPayLoad.payload[1];
	}

	public boolean isEndOfFile() {
		return recordType == END_OF_FILE;
	}
}
