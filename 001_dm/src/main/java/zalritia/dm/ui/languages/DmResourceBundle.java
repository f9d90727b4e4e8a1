package zalritia.dm.ui.languages;

import java.awt.Font;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Static holder for the DM application's strings: the active locale and its RES bundle.
 */
public class DmResourceBundle {

	private static final Logger logger = Logger.getLogger(DmResourceBundle.class.getName());

	private final static String RESOURCE_BASE = "zalritia.dm.ui.languages.RES";

	/**
	 * Until setResourceBundle runs, this is the JVM default, not narrowed to a supported locale.
	 */
	private static Locale locale = Locale.getDefault();

	/**
	 * Loaded at class load; getBundle throws MissingResourceException when no RES bundle at all is
	 * found.
	 */
	private static ResourceBundle res = ResourceBundle.getBundle(RESOURCE_BASE, locale);

	/**
	 * Narrows the locale (null means the JVM default) to a supported one, makes it the JVM default
	 * and reloads the bundle for it.
	 */
	public static synchronized void setResourceBundle(Locale newLocale) {
		locale = findSupportedLocale(newLocale == null ? Locale.getDefault() : newLocale);
		// Made the JVM default before getBundle, whose fallback goes through the default locale.
		Locale.setDefault(locale);
		res = ResourceBundle.getBundle(RESOURCE_BASE, locale);
	}

	/**
	 * Returns the supported locale matching language and country, else the first with the same
	 * language, else en_US. Entry 0 of the supported list is the system default placeholder and
	 * is skipped.
	 */
	public static Locale findSupportedLocale(Locale l) {
		if (l == null) {
			l = Locale.getDefault();
		}
		// A copy, so removing the placeholder leaves the shared list intact.
		Vector<Locale> rv = new Vector<Locale>(SupportedLocales.getSupportedLocal());
		rv.remove(0);
		for (Locale aLocale : rv) {
			// Example: fr_CA has no exact match, so the second loop returns the first fr entry in
			// list order.
			if (l.getLanguage().equals(aLocale.getLanguage()) && l.getCountry().equals(aLocale.getCountry())) {
				return aLocale;
			}
		}
		for (Locale aLocale : rv) {
			if (l.getLanguage().equals(aLocale.getLanguage())) {
				return aLocale;
			}
		}
		// Equal to Locale.US.
		return new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
	}

	/** The text for key in the active locale; the key itself when the bundle lacks it. */
	public static String getString(String key) {
		try {
			return res.getString(key);
		} catch (MissingResourceException e) {
			logger.warning("Missing resource string: " + key);
			return key;
		}
	}

	public static Locale getLocale() {
		return locale;
	}

	/**
	 * A font of the given size and style for the active locale: the look and feel's label font when
	 * it can show this locale's text, else the logical Dialog font, which falls back to fonts that can.
	 */
	public static FontUIResource getLocaleBasedFontUIResource(int size, int style) {
		Font base = UIManager.getFont("Label.font");
		String family = base == null ? Font.DIALOG : base.getFamily();
		Font font = new Font(family, style, size);
		// canDisplayUpTo returns -1 only when every character can be shown; the SYSTEM_DEFAULT
		// string serves as a sample of the locale's text.
		if (font.canDisplayUpTo(getString("SYSTEM_DEFAULT")) != -1) {
			font = new Font(Font.DIALOG, style, size);
		}
		return new FontUIResource(font);
	}
}
