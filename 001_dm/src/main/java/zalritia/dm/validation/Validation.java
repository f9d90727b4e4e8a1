package zalritia.dm.validation;

/**
 * Checks a device's reply to a command. CommandValidator sends the command up to
 * getMaxAttempts() times, until validate accepts a reply.
 */
public abstract class Validation {

	private final int maxAttempts;
	/**
	 * False until a reply is accepted; each validate call overwrites it.
	 */
	private boolean valid = false;

	protected Validation(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	public int getMaxAttempts() {
		return maxAttempts;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Parses the reply; the result is kept for isValid.
	 * @param reply the bytes read
	 * @param length how many of them are valid
	 */
	public boolean validate(byte[] reply, int length) {
		// A read of zero bytes or fewer never reaches parse, so parse may assume at least one
		// byte.
		valid = length > 0 && parse(reply, length);
		return valid;
	}

	protected abstract boolean parse(byte[] reply, int length);

	/**
	 * The reply as trimmed text, dropping NUL bytes.
	 */
	protected static String asText(byte[] reply, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (reply[i] != 0) {
				// Each byte becomes the char of the same unsigned value, 0 to 255.
				sb.append((char) (reply[i] & 0xFF));
			}
		}
		return sb.toString().trim();
	}
}
