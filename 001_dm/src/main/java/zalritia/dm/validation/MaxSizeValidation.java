package zalritia.dm.validation;

/**
 * Reads a whiteboard's size reply: a binary six-byte record laid out like its reports, with
 * the largest X and Y in place of the coordinates.
 */
public class MaxSizeValidation extends Validation {

	protected int maxX;
	protected int maxY;

	public MaxSizeValidation(int maxAttempts) {
		super(maxAttempts);
	}

	protected int getRecordSize() {
		return 6;
	}

	@Override
	protected boolean parse(byte[] r, int length) {
		// A record's first byte has its top bit set; a shorter reply or another first byte is not
		// accepted.
		if (length < getRecordSize() || (r[0] & 0x80) == 0) {
			return false;
		}
		decode(r);
		// A zero extent on either axis means the reply is not accepted.
		return maxX > 0 && maxY > 0;
	}

	protected void decode(byte[] r) {
		// X takes bits 0-6 from r[2], 7-13 from r[1], 14-15 from r[0], and 16 and 17 from r[3]. Y
		// takes 0-6 from r[5], 7-13 from r[4], and 14-17 from r[3].
		maxX = (r[3] & 0x40) << 11 | (r[3] & 0x08) << 13 | (r[0] & 0x03) << 14 | (r[1] & 0x7F) << 7 | (r[2] & 0x7F);
		maxY = (r[3] & 0x10) << 13 | (r[3] & 0x07) << 14 | (r[4] & 0x7F) << 7 | (r[5] & 0x7F);
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMaxY() {
		return maxY;
	}
}
