package zalritia.dm.ui.events;

import java.util.EventObject;
import java.util.Locale;

/** Tells LocaleListeners the locale the DM application now uses. */
public class LocaleEvent extends EventObject {
	private final Locale locale;

	/**
	 * EventObject throws IllegalArgumentException when source is null.
	 */
	public LocaleEvent(Object source, Locale locale) {
		super(source);
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}
}
