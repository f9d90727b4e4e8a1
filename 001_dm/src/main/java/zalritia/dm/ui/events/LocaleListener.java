package zalritia.dm.ui.events;

import java.util.EventListener;

/** Notified by LocaleManager when the DM application's locale changes. */
public interface LocaleListener extends EventListener {
	/**
	 * The new locale comes from event.getLocale().
	 */
	void localeChanged(LocaleEvent event);
}
