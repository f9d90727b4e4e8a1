/*
 * Parses a reply of twelve hex digits, a comma and a name into an upper-case device address and a
 * trimmed product name. Both fields stay null until a reply is accepted, and a rejected reply
 * leaves earlier values in place.
 */
package zalritia.dm.validation;

/**
 * Reads a Bluetooth pad's host reply, "&lt;12 hex digit address&gt;,&lt;product name&gt;".
 */
public class HostValidation extends Validation {

	private String deviceAddress;
	private String productName;

	public HostValidation(int maxAttempts) {
		super(maxAttempts);
	}

	@Override
	protected boolean parse(byte[] reply, int length) {
		String text = asText(reply, length);
		int comma = text.indexOf(',');
		// The comma must sit at index 12, so "00a0b1c2d3e4,Pad" passes and "a0b1,Pad" fails.
		if (comma != 12 || !text.substring(0, 12).matches("[0-9A-Fa-f]{12}")) {
			return false;
		}
		deviceAddress = text.substring(0, 12).toUpperCase();
		productName = text.substring(comma + 1).trim();
		return true;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public String getProductName() {
		return productName;
	}
}
