package zalritia.dm.receivers.gen2;

/**
 * The keys a Gen2 clicker may use; a set bit locks its key. Bit 0 is the 0 key, bits 1 to 10
 * the answer keys (A..J, or 1..9 and the tenth choice).
 */
public class KeypadMask {
	public static final int KEY_ZERO = 0;
	public static final int ANSWER_KEYS = 10;
	public static final int KEY_PLUS_MINUS = 11;
	public static final int KEY_SYM = 12;
	public static final int KEY_CLEAR = 13;
	public static final int KEY_SEND = 14;
	public static final int KEY_POWER_JOIN = 15;

	private int mask;

	public void lockKey(int key) {
		// Only keys 0 to 15 reach the two bytes getBytes sends.
		mask |= 1 << key;
	}

	public void unlockKey(int key) {
		mask &= ~(1 << key);
	}

	public void lockAll() {
		mask = 0xFFFF;
	}

	/** Locks the answer keys after the given number of choices, e.g. 3 choices lock 4 to 10. */
	public void lockChoicesAfter(int choices) {
		// 10 or more choices lock nothing; 0 locks keys 1 to 10.
		for (int key = choices + 1; key <= ANSWER_KEYS; key++) {
			lockKey(key);
		}
	}

	/** Two bytes, least significant first. */
	public byte[] getBytes() {
		// For example, lockAll and then unlockKey(15) gives FF 7F.
		return new byte[] { (byte) mask, (byte) (mask >> 8) };
	}
}
