package zalritia.dm.validation;

import zalritia.dm.deviceapi.xml.DeviceType;

/**
 * Reads a whiteboard's version reply, "&lt;product name&gt; &lt;firmware version&gt;", e.g.
 * "DualBoard 4.12". The device type is the whiteboard type whose name the product name holds.
 */
public class VersionValidation extends Validation {

	/**
	 * Checked in this order and the first contained name wins, so a display name that contains
	 * another must come before it.
	 */
	private static final DeviceType[] BOARDS = { DeviceType.WHITEBOARD_MEETINGBOARD8, DeviceType.WHITEBOARD_MEETINGBOARD,
			DeviceType.WHITEBOARD_DUAL_SCHOOLBOARD, DeviceType.WHITEBOARD_SCHOOLBOARD };

	private String productName;
	private String firmwareVersion;
	private DeviceType deviceType;

	public VersionValidation(int maxAttempts) {
		super(maxAttempts);
	}

	@Override
	protected boolean parse(byte[] reply, int length) {
		String text = asText(reply, length);
		// The split is at the last space, so the product name may hold spaces: "DualBoard 4.12"
		// gives "DualBoard" and "4.12".
		int split = text.lastIndexOf(' ');
		// The text is trimmed, so there is no space at index 0; no space at all means there is no
		// version, and the reply is not accepted.
		if (split <= 0) {
			return false;
		}
		productName = text.substring(0, split).trim();
		firmwareVersion = text.substring(split + 1);
		// A product name that matches no board is treated as a school board.
		deviceType = DeviceType.WHITEBOARD_SCHOOLBOARD;
		for (DeviceType board : BOARDS) {
			if (productName.contains(board.getDisplayName())) {
				deviceType = board;
				break;
			}
		}
		return true;
	}

	public String getProductName() {
		return productName;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	/**
	 * Dual boards send eight-byte reports (with pressure), the others six.
	 */
	public boolean isSixByte() {
		// Call only after a reply has been accepted; deviceType is null until then.
		return !deviceType.isDualWhiteboard();
	}
}
