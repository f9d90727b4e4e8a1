package zalritia.dm.connections;

import java.util.Locale;

/**
 * Told when a Mobi shows another page or switches language.
 */
public interface IMobiViewListener<T> {
	/**
	 * Called on the notifying thread, also for the first page or language a device reports.
	 */
	public void pageChanged(T device, int newPage);
	public void localeChanged(T device, Locale locale);
}
