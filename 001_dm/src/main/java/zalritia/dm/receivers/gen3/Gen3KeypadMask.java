package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.IQuestion;

/**
 * The keys a Gen3 clicker may use; a set bit locks its key. Keys 0 to 9 are the answer keys
 * (A..J or 1..0).
 */
public class Gen3KeypadMask {
	public static final int ANSWER_KEYS = 10;
	/**
	 * Shares the value 10 with ANSWER_KEYS, so the answer keys are exactly bits 0 to 9.
	 */
	public static final int KEY_PLUS_MINUS = 10;
	public static final int KEY_SYM = 11;
	public static final int KEY_ENTRY_SET = 12;
	public static final int KEY_LEFT_ARROW = 13;
	public static final int KEY_RIGHT_ARROW = 14;
	public static final int KEY_JUMP_SEARCH = 15;
	public static final int KEY_CLEAR = 16;
	public static final int KEY_SEND = 17;
	public static final int KEY_MENU = 18;
	public static final int KEY_POWER_JOIN = 19;
	/**
	 * One bit for each key from 0 to KEY_POWER_JOIN, which fits in the three bytes getBytes sends.
	 */
	private static final int ALL = (1 << 20) - 1;

	private int mask;

	public void lockAll() {
		mask = ALL;
	}

	public void unlockAll() {
		mask = 0;
	}

	public void lockKey(int key) {
		// Keys from 24 upward set bits that getBytes never sends.
		mask |= 1 << key;
	}

	public void unlockKey(int key) {
		mask &= ~(1 << key);
	}

	public boolean isLocked(int key) {
		return (mask & (1 << key)) != 0;
	}

	/**
	 * Locks the answer keys the question has no use for: those not in its custom keypad mask
	 * (bit n allows answer key n), else those past its number of choices.
	 */
	public void lockKeys(IQuestion question) {
		int custom = question.getCustomKeypadMask();
		int choices = question.getChoices() == null ? ANSWER_KEYS : question.getChoices().size();
		for (int key = 0; key < ANSWER_KEYS; key++) {
			// A custom mask of 0 or below falls back to the choice count, so 4 choices lock keys 4
			// to 9; nothing is ever unlocked here.
			if (custom > 0 ? (custom & (1 << key)) == 0 : key >= choices) {
				lockKey(key);
			}
		}
	}

	/** Three bytes, least significant first. */
	public byte[] getBytes() {
		return new byte[] { (byte) mask, (byte) (mask >> 8), (byte) (mask >> 16) };
	}
}
