/*
 * Preference bean serialized by the Simple XML framework under a Preferences root. Every element
 * is optional and strict is off, so a file with missing or unknown fields still loads, and the
 * field initializers supply the defaults. The locale and the firmware start time are stored in
 * plain forms, a string and milliseconds, and converted in the accessors.
 * computeNextFirmwareUpdateStartDate derives the next update date from the stored interval value.
 */
package zalritia.dm.ui.serialization;

import zalritia.dm.firmware.FirmwareUpdateInterval;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** The user's preferences; a new instance holds the defaults. */
@Root(strict = false, name = "Preferences")
public class StoredPreferences {

	/** Locale.toString() form, as language_COUNTRY_variant. */
	@Element(required = false)
	private String locale = Locale.getDefault().toString();

	@Element(required = false)
	private boolean showFirstLook = true;

	@Element(required = false)
	private int ppsProcessedIndex = 10;

	@Element(required = false)
	private boolean log = true;

	/**
	 * The java.util.logging level as its int value, INFO by default.
	 */
	@Element(required = false)
	private int logLevel = Level.INFO.intValue();

	@Element(required = false)
	private boolean reminderEnabled = true;

	@Element(required = false)
	private int firmwareUpdateIntervalValue = FirmwareUpdateInterval.WEEKLY.getValue();

	/** Milliseconds since 1970; negative means no start time is set yet. */
	@Element(required = false)
	private long firmwareUpdateStartTime = -1;

	@Element(required = false)
	private String serverPath = "http://localhost:8080/firmware/";

	/** Now plus the days of the preferences' firmware update interval. */
	public static Date computeNextFirmwareUpdateStartDate(StoredPreferences prefs) {
		Calendar calendar = Calendar.getInstance();
		// Adds the interval's days to the current moment, e.g. a 7-day interval reached on the 3rd
		// gives the 10th at the same time of day.
		calendar.add(Calendar.DATE, FirmwareUpdateInterval.valueOf(prefs.getFirmwareUpdateIntervalValue()).getNumberOfDays());
		return calendar.getTime();
	}

	public Locale getLocale() {
		// The two added underscores make split always yield three parts: "en_US" becomes en, US
		// and "_", whose trailing underscores are stripped to an empty variant. "en_US_System
		// default" keeps "System default" as its variant.
		String[] parts = (locale + "__").split("_", 3);
		return new Locale(parts[0], parts[1], parts[2].replaceAll("_+$", ""));
	}

	public void setLocale(Locale locale) {
		// Stored in toString form, which getLocale parses back.
		this.locale = locale.toString();
	}

	public boolean getShowFirstLook() {
		return showFirstLook;
	}

	public void setShowFirstLook(boolean showFirstLook) {
		this.showFirstLook = showFirstLook;
	}

	public int getPpsProcessedIndex() {
		return ppsProcessedIndex;
	}

	public void setPpsProcessedIndex(int ppsProcessedIndex) {
		this.ppsProcessedIndex = ppsProcessedIndex;
	}

	public boolean isLog() {
		return log;
	}

	public void setLog(boolean log) {
		this.log = log;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public boolean isReminderEnabled() {
		return reminderEnabled;
	}

	public void setReminderEnabled(boolean reminderEnabled) {
		this.reminderEnabled = reminderEnabled;
	}

	public int getFirmwareUpdateIntervalValue() {
		return firmwareUpdateIntervalValue;
	}

	public void setFirmwareUpdateIntervalValue(int firmwareUpdateIntervalValue) {
		this.firmwareUpdateIntervalValue = firmwareUpdateIntervalValue;
	}

	public Date getFirmwareUpdateStartTime() {
		// The unset value -1 comes back as a Date one millisecond before the 1970 epoch, not as
		// null.
		return new Date(firmwareUpdateStartTime);
	}

	public void setFirmwareUpdateStartTime(Date firmwareUpdateStartTime) {
		this.firmwareUpdateStartTime = firmwareUpdateStartTime.getTime();
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
}
