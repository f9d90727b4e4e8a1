package zalritia.dm.validation;

/**
 * Reads an SP400 pad's size reply: a binary ten-byte record laid out like its reports.
 */
public class SP400MaxSizeValidation extends MaxSizeValidation {

	public SP400MaxSizeValidation(int maxAttempts) {
		super(maxAttempts);
	}

	@Override
	protected int getRecordSize() {
		return 10;
	}

	@Override
	protected void decode(byte[] r) {
		// This is the whiteboard layout without bit 17, so both extents fit in 17 bits; only the
		// first six of the ten bytes are read.
		maxX = (r[3] & 0x08) << 13 | (r[0] & 0x03) << 14 | (r[1] & 0x7F) << 7 | (r[2] & 0x7F);
		maxY = (r[3] & 0x07) << 14 | (r[4] & 0x7F) << 7 | (r[5] & 0x7F);
	}
}
