package zalritia.dm.ui.events;

import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.util.Locale;

import javax.swing.event.EventListenerList;

/**
 * This class is used to notify all interested listeners when the Locale the DM application uses has changed.
 * 
 *
 */
public class LocaleManager {

    /**
     * Listeners are stored as class/instance pairs, so the flat array from getListenerList has the
     * type at even indexes and the listener right after it.
     */
    private static EventListenerList localeListeners = new EventListenerList();

    /**
     * 
     * @param listener
     * The LocaleListener object that will be notified of changes to the locale for the DM application.
     * 
     */
    public static synchronized void addLocaleListener(LocaleListener listener) {
        localeListeners.add(LocaleListener.class, listener);
    }

    /**
     * 
     * @param listener
     * The LocaleListener object that will no longer be notified of changes to the locale for the DM application.
     * 
     */
    public static synchronized void removeLocaleListener(LocaleListener listener) {
        localeListeners.remove(LocaleListener.class, listener);
    }

    /**
     * 
     * @param source
     * The object firing the event.
     * 
     * @param newLocale
     * The newly selected Locale
     * 
     * Fires off an event saying that the Locale used in the DM application has changed. This method will
     * construct a new LocaleEvent.
     */
    public static synchronized void fireLocaleChanged(Object source, Locale newLocale) {
        // The resource bundle is switched and the locale saved before any listener runs, so
        // listeners that reread strings or the stored locale see the new value.
        DmResourceBundle.setResourceBundle(newLocale);
        saveLocale(newLocale);
        // Reading the listener array and firing run under the class lock, so a listener added or
        // removed during the loop does not change this pass.
        final Object[] listeners = localeListeners.getListenerList();
        for (int i = 0, n = listeners.length; i < n; i += 2) {
            if (listeners[i] == LocaleListener.class) {
                ((LocaleListener) listeners[i + 1]).localeChanged(new LocaleEvent(source, newLocale));
            }
        }
    }

    /**
     * 
     * @param e
     * The event holding the new Locale value.
     * 
     * Fires off events to all interested listeners saying that the locale has changed. This method tries to
     * reuse the LocaleEvent passed in.
     */
    public static synchronized void fireLocaleChanged(LocaleEvent e) {
        Locale newLocale = e.getLocale();
        DmResourceBundle.setResourceBundle(newLocale);
        saveLocale(newLocale);
        final Object[] listeners = localeListeners.getListenerList();
        for (int i = 0, n = listeners.length; i < n; i += 2) {
            if (listeners[i] == LocaleListener.class) {
                ((LocaleListener) listeners[i + 1]).localeChanged(e);
            }
        }
    }
    
    private static void saveLocale(Locale locale){
        // Saving reads the current preferences and writes them back with only the locale replaced.
        StoredPreferences pref = StoredPreferencesManager.getPreferences();
        pref.setLocale(locale);
        StoredPreferencesManager.savePreferences(pref);
    }
        
    /**
     * Falls back to the JVM default when no preferences exist or none has a stored locale, so this
     * never returns null.
     */
    public static Locale getCurrentLocale() {
        Locale loc = null;
        StoredPreferences pref = StoredPreferencesManager.getPreferences();
        if (pref != null)
            loc = pref.getLocale();
        if (loc == null)
            loc = Locale.getDefault();
        return loc;
    }
}
