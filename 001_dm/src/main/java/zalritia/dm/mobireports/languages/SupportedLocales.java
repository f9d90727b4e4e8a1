package zalritia.dm.mobireports.languages;

import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lazily built list of the locales the application offers; index 0 is always the system default,
 * labelled with the SYSTEM_DEFAULT text.
 */
public class SupportedLocales {
    private static final Logger logger = Logger.getLogger(SupportedLocales.class.getName());

    private static Vector<Locale> locales;

    private static void initLocales() {
        locales = new Vector<Locale>();

        // This calls getString, which reads MobiTouchResourceBundle's static bundles, so the first
        // list build depends on that class being loaded.
        locales.add(new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), MobiTouchResourceBundle.getString("SYSTEM_DEFAULT")));
        locales.add(new Locale("en", "GB"));
        locales.add(new Locale("en", "US"));

        locales.add(new Locale("fr", "FR"));
        locales.add(new Locale("it", "IT"));
        locales.add(new Locale("es", "ES"));
        locales.add(new Locale("pt", "BR"));
        locales.add(new Locale("pt", "PT"));
        locales.add(new Locale("pl", "PL"));
        locales.add(new Locale("de", "DE"));
        locales.add(new Locale("nl", "NL"));
    }

    /**
     * Convert a Locale specific String to a Locale object.
     *
     * @param loc a string representing the local language_COUNTRY (en_US, en_GB, fr_FR,...)
     * @return a Locale object (en_US, en_GB, fr_FR,...)
     */
    public static Locale getLocale(String loc) {
        // expect the passed in string to be something like en_US
        try {
            // Input without an underscore, such as "it", throws on locale[1]; the catch then uses
            // the JVM default locale.
            String[] locale = loc.split("_");
            return covertLocaleObject(new Locale(locale[0], locale[1]));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not convert String to Locale, using default Locale.");
        }
        return covertLocaleObject(null);
    }

    /**
     * Get the list of supported language country Locales for the application.
     *
     * @return the Vector of Supported Locales.
     */
    public static Vector<Locale> getSupportedLocal() {
        if (locales == null) {
            initLocales();
        }
        return locales;
    }

    /**
     * Map the Locale to a supported Locale, using the system default Locale when none is given.
     *
     * @param locale an Locale (language_country) that needs to be verified against the supported Locales.
     * @return the valid Locale object (language_country).
     */
    private static Locale covertLocaleObject(Locale locale) {
        if (locales == null) {
            initLocales();
        }

        Locale tmp = locale;
        if (tmp == null) {
            tmp = Locale.getDefault();
        }

        // Result is always one of the supported entries after index 0, or en_US.
        return MobiTouchResourceBundle.findSupportedLocale(tmp);
    }

    /**
     * Get the Locale for the (0 based) index.
     *
     * @param index the spot in the Supported Languages
     * @return a the Locale in the (0 based) index
     */
    public static Locale getLocale(int index) {
        if (locales == null) {
            initLocales();
        }
        // An index outside the list returns the JVM default locale instead of throwing.
        Locale rv = Locale.getDefault();
        for (int i = 0; i < locales.size(); i++) {
            Locale loc = locales.get(i);
            if (index == i) {
                rv = loc;
                break;
            }
        }
        return rv;
    }


    /**
     * Return the index for this Locale.
     *
     * @return the index of the Supported Language/Locale array, if no index found it returns 0 for the default Locale.
     */
    public static int getLocaleInt(Locale language_country) {
        if (locales == null) {
            initLocales();
        }
        int rv = 0;
        for (int i = 0; i < locales.size(); i++) {
            Locale loc = locales.get(i);
            // Only language and country are compared, so the variant on entry 0 is ignored; an
            // unmatched locale gives 0.
            if (language_country.getLanguage().equals(loc.getLanguage()) && language_country.getCountry().equals(loc.getCountry())) {
                rv = i;
                break;
            }
        }
        return rv;
    }
}
