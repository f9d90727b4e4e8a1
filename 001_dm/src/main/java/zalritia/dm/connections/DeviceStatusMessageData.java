/*
 * Decodes a Mobi status report from a raw buffer at the offsets in RFCommHIDMessageConstants,
 * reading every field at once in the static factory. The settings byte is kept whole, and the
 * three auto-start getters each test one mask bit of it. The language and country text fields
 * together become the locale.
 */
package zalritia.dm.connections;

import static zalritia.dm.connections.RFCommHIDMessageConstants.*;

import java.util.Locale;

/**
 * A Mobi's status: its active page, the auto-start settings and its language.
 */
public class DeviceStatusMessageData extends DeviceAdvanceMessageData {
	private int currentPageNumber;
	private int settings;
	private Locale locale;

	public static DeviceStatusMessageData buildNewDeviceStatusMessageData(byte[] buf) {
		DeviceStatusMessageData data = new DeviceStatusMessageData();
		// Masking with 0xFF reads the byte unsigned, so pages run 0 to 255 rather than going
		// negative above 127.
		data.currentPageNumber = buf[OFFSET_STATUS_MESSAGE_ACTIVE_PAGE] & 0xFF;
		data.settings = buf[OFFSET_STATUS_MESSAGE_SETTINGS] & 0xFF;
		// The text is decoded with the platform default charset, and trim drops leading and
		// trailing characters at or below a space, so padding does not end up in the locale.
		String language = new String(buf, OFFSET_STATUS_MESSAGE_LANGUAGE, OFFSET_STATUS_MESSAGE_LANGUAGE_SIZE).trim();
		String country = new String(buf, OFFSET_STATUS_MESSAGE_COUNTRY, OFFSET_STATUS_MESSAGE_COUNTRY_SIZE).trim();
		data.locale = new Locale(language, country);
		return data;
	}

	public int getCurrentPageNumber() {
		return currentPageNumber;
	}

	public boolean isAutoStartCPS() {
		return (settings & OFFSET_STATUS_MESSAGE_CPS_AUTO_MASK) != 0;
	}

	public boolean isAutoStartWS() {
		return (settings & OFFSET_STATUS_MESSAGE_WS_AUTO_MASK) != 0;
	}

	public boolean isAutoStartResponse() {
		return (settings & OFFSET_STATUS_MESSAGE_RESPONSE_AUTO_MASK) != 0;
	}

	public Locale getLocale() {
		return locale;
	}

	/** A status describes the device itself, so it is taken from inactive devices too. */
	public boolean bypassActiveState() {
		return true;
	}

	public String toString() {
		return "Status [page=" + currentPageNumber + ", settings=" + settings + ", locale=" + locale + "]";
	}
}
