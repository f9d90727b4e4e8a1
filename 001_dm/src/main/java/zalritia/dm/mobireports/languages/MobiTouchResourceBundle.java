/*
 * Supplies localized text through static state shared by the whole class. setResourceBundle maps
 * the requested locale onto the supported list with findSupportedLocale, makes it the JVM default,
 * reloads the standard bundle res for that default, and loads a second properties file beside the
 * class into resHTML. getString first joins numbered parts of a key from resHTML. It then falls
 * back to res, then to dotted numbered parts in res, and finally to the key itself. getInstance
 * returns one shared object, but every member is static.
 */
package zalritia.dm.mobireports.languages;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

public class MobiTouchResourceBundle {

    /**
     * Base name for ResourceBundle lookup; the class-relative file names built in
     * setResourceBundle use the same RES prefix in this package.
     */
    private final static String RESOURCE_BASE = "zalritia.dm.mobireports.languages.RES";

    private static Locale locale = new Locale("en", "US");

    /**
     * Loaded at class initialization for whatever the JVM default is then, not for the en_US value
     * of locale above.
     */
    private static ResourceBundle res = ResourceBundle.getBundle(RESOURCE_BASE);

    private static MobiTouchResourceBundle ourInstance = new MobiTouchResourceBundle();

    /**
     * Stays null until setResourceBundle loads a file, so getString skips it before the first
     * call.
     */
    private static PropertyResourceBundle resHTML;

    public static MobiTouchResourceBundle getInstance() {
        return ourInstance;
    }

    public static void setResourceBundle(Locale locale) {

        // if locale is null set to default
        if (locale == null) {
            MobiTouchResourceBundle.locale = Locale.getDefault();
        } else {
            MobiTouchResourceBundle.locale = locale;
        }

        // For example, de_AT has no exact match, so it becomes de_DE, and ja_JP becomes en_US.
        MobiTouchResourceBundle.locale = findSupportedLocale(MobiTouchResourceBundle.locale);

        // Changes the default for the whole JVM; getBundle on the next line reads that default.
        Locale.setDefault(MobiTouchResourceBundle.locale);

        res = ResourceBundle.getBundle(RESOURCE_BASE);

        final String filename;
        // English language or US country selects the base file. Otherwise the name follows the
        // locale of the bundle actually found, e.g. fr_FR gives RES_fr_FR.properties.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) || Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
            filename = "RES.properties";
        } else {
            filename = "RES" + "_" + res.getLocale().getLanguage() + "_" + res.getLocale().getCountry() + ".properties";
        }

        try {
            // getResource resolves relative to this class's package and returns null when the file
            // is absent. The resulting exception is caught below, and resHTML keeps its previous
            // contents.
            InputStream in = MobiTouchResourceBundle.class.getResource(filename).openStream();
            resHTML = new PropertyResourceBundle(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check to see if the passed in Locale is in the Supported list, first try to match on Language, Country. If no match then
     * check just the language. If that fails then return en_US.
     *
     * @param locale the passed in locale to check.
     * @return a valid locale.
     */
    public static Locale findSupportedLocale(Locale locale) {
        // Copies the list and drops index 0, the system-default entry, so only the fixed locales
        // are matched. Building the list can call getString for SYSTEM_DEFAULT.
        Vector rv = new Vector(SupportedLocales.getSupportedLocal());
        rv.remove(0);
        Locale lastResortLocale = null;

        Locale l = locale;
        if (l == null) {
            l = Locale.getDefault();
        }

        for (Iterator iterator = rv.iterator(); iterator.hasNext();) {
            Locale aLocale = (Locale) iterator.next();
            if (((l.getLanguage().equals(aLocale.getLanguage())) &&
                (l.getCountry().equals(aLocale.getCountry())))) {
                lastResortLocale = aLocale;
                break;
            }
        }

        // Language-only pass: pt_AO matches no exact entry and takes pt_BR, the first pt entry in
        // list order.
        if (lastResortLocale == null) {
            for (Iterator iterator = rv.iterator(); iterator.hasNext();) {
                Locale aLocale = (Locale) iterator.next();
                if ((l.getLanguage().equals(aLocale.getLanguage()))) {
                    lastResortLocale = aLocale;
                    break;
                }
            }
        }

        if (lastResortLocale == null) {
            lastResortLocale = new Locale(Locale.ENGLISH.getLanguage(), Locale.US.getCountry());
        }

        return lastResortLocale;
    }

    public static String getString(String key) {
        try {
            // Reads 1_KEY, 2_KEY, … in turn until the first gap; each part is trimmed and followed
            // by a space. So 1_K="a" and 2_K="b" give "a b " with a trailing space, and a missing
            // 2_K hides 3_K.
            StringBuffer buffer = new StringBuffer();
            boolean run = true;
            int num = 1;
            while(run) {
                try {
                    if(resHTML != null)
                        buffer.append(resHTML.getString(num++ + "_" + key).trim().concat(" "));
                    else
                        run = false;
                } catch (MissingResourceException e) {
                    run = false;
                }
            }
            String val = buffer.toString();
            // A MissingResourceException here jumps to the outer catch.
            if(val.equals(""))
                val = res.getString(key);
            return val;
        } catch (Exception e) {
            // This fallback numbers from zero and uses a dot suffix: KEY.0, KEY.1, … up to the
            // first gap.
            StringBuffer buffer = new StringBuffer();
            boolean run = true;
            int num = 0;
            while(run) {
                try {
                    buffer.append(res.getString(key + "." + num++).trim().concat(" "));
                } catch (MissingResourceException e1) {
                    run = false;
                }
            }
            String val = buffer.toString();
            // With nothing found anywhere, the key itself is shown.
            if(val.equals(""))
                val = key;
            return val;
        }
    }

    /**
     * Returns the locale chosen by the last setResourceBundle call, or en_US before any call.
     */
    public static Locale getLocale() {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }
}
