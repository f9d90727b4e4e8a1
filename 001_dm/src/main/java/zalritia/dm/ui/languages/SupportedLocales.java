package zalritia.dm.ui.languages;

import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class should keep the logic for what Locales are supported in the DM application.
 *
 */
public class SupportedLocales {
    
    private static final Logger logger = Logger.getLogger(SupportedLocales.class.getName());
    
    private static Vector<Locale> locales = null;
    
    /**
     * Index 0 holds the system default locale, and the other entries follow in list order, since
     * getLocale(int) and getLocaleInt use these positions as the stored value.
     */
    private static void initLocales() {
        locales = new Vector<Locale>();
        // Hard coded list of supported locales.
        // The first entry stands for the system default locale.
    	Locale myDefault = new Locale(Locale.getDefault().getLanguage(),Locale.getDefault().getCountry(),DmResourceBundle.getString("SYSTEM_DEFAULT")); //$NON-NLS-1$
        locales.add(myDefault);
        locales.add(new Locale("ar","SA")); // Arabic //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("az","AZ")); // Azerbaijani //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("bn","IN")); // Bengali //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("bg","BG")); //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("ca","ES")); // Catalan //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("hr","HR")); // Croatian //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("cs","CZ")); // Czech //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("da","DK")); // Danish //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("nl","NL")); // Dutch Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("en","CA")); // Canadian English Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("en","GB")); // English Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("en","US")); // US English Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("eu","ES")); // Basque (Basque Country) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("fi","FI")); // Finnish Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("fr","FR")); // French Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("gl","ES")); // Galician //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("de","DE")); // German default locale. //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("el","GR")); // Greek //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("ha","NG")); // Hausa //$NON-NLS-2$ //$NON-NLS-1$
        // These are the old language codes that java.util.Locale uses, so comparisons by
        // getLanguage() match them.
        locales.add(new Locale("iw","IA")); // Hebrew //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("hi","IN")); // Hindi //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("hu","HU")); // Hungarian //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("it","IT")); // Italian Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("ja","JP")); // Japanese Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("kk","KZ")); // Kazakh Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("ko","KR")); // Korean Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("no","NO")); // Norwegian /Bokmål Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("pl","PL")); // Polish Locale (Poland) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("pt","BR")); // Portuguese (Brazil) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("pt","PT")); // Portuguese(Portugal) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("pa","IN")); // Punjabi (India) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("ro","RO")); // Romanian //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("ru","RU")); // Russian //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("sr","RS")); // Serbian /Cyrillic //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("zh","CN")); // Simplified Chinese //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("sk","SK")); // Slovak Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("sl","SI")); // Slovenian //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("es","ES")); // Spanish Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("es","MX")); // Spanish (Mexico) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("sv","SE")); // Swedish Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("de","CH")); // Swiss German (Switzerland) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("ta","IN")); // Tamil (India) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("te","IN")); // Telugu (India) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("th","TH")); // Thai Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("zh","TW")); // Traditional Chinese //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("tr","TR")); // Turkish Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("tk","TM")); // Turkmen Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("uk","UA")); // Ukrainian Locale //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("ur","IN")); // Urdu (India) //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("vi","VN")); // Vietnamese //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("uz","UZ")); // Uzbek //$NON-NLS-1$ //$NON-NLS-2$
        locales.add(new Locale("in","ID")); // Indonesian //$NON-NLS-1$ //$NON-NLS-2$
        
    }
        
    /**
     * 
     * @param localeName The name of the Locale in string format with format
     * lang_Country (for example: en_US for US English)
     * @return A Locale object if the String can be converted to a Locale object. If not, this method
     * will log a message and return a default Locale object.
     */
    public static Locale getLocale(String localeName){
        try{
            String[] splitLocale = localeName.split("_"); //$NON-NLS-1$
            // The parsed locale is mapped through DmResourceBundle, so the result can differ from
            // the parsed codes.
            return covertLocaleObject(new Locale(splitLocale[0],splitLocale[1]));
            }catch (Exception e) {
                logger.log(Level.WARNING, "Could not convert String to Locale, using default Locale."); //$NON-NLS-1$
                return covertLocaleObject(null);
            }
    }

    /**
     * The list is built lazily on first use, and this method returns the live Vector, not a copy.
     */
    public static Vector<Locale> getSupportedLocal(){
        if (locales == null)
            initLocales();
        return locales;
    }
    
    private static Locale covertLocaleObject(Locale l) {
        if (locales == null)
            initLocales();
        // A null argument means the JVM default locale.
        if (l == null)
            l = Locale.getDefault();
       return DmResourceBundle.findSupportedLocale(l);
                
    }
    
    /**
     * This does not build the list first, so calling it before getSupportedLocal or
     * getLocale(String) throws a NullPointerException. An index outside the list returns the JVM
     * default.
     */
    public static Locale getLocale(int value) {
        Locale loc = Locale.getDefault();
        for (int i = 0; i < locales.size(); i++) {
            if (value == i) {
                loc = locales.get(i);
                break;
            }
        }
        return loc;
    }

    /**
     * Only language and country are compared. Since index 0 carries the default's codes, a locale
     * equal to the system default maps to 0, and a locale that is not found also returns 0.
     */
    public static int getLocaleInt(Locale loc) {
        int ret = 0;
        for (int i = 0; i < locales.size(); i++) {
            Locale tmp = locales.get(i);
            if (loc.getCountry().equals(tmp.getCountry()) && 
                 loc.getLanguage().equals(tmp.getLanguage())){
                ret = i;
                break;
            }
        }
        return ret;
    }

    
}
