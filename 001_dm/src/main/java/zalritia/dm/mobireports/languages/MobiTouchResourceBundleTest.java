/*
 * JUnit 3 tests for the string lookup. Each language test calls setResourceBundle, which changes
 * the JVM default locale and the shared static bundles, so later tests see that state.
 */
package zalritia.dm.mobireports.languages;

import java.util.Locale;

import junit.framework.TestCase;

public class MobiTouchResourceBundleTest extends TestCase {
    public void testGetInstance() {
        assertEquals(true, MobiTouchResourceBundle.getInstance() instanceof MobiTouchResourceBundle);
    }

    public void testSetResourceBundle() {
        Locale l = new Locale("en", "US");
        MobiTouchResourceBundle.setResourceBundle(l);
        // Passes because en_US is an exact entry in the supported list, so findSupportedLocale
        // returns an equal Locale.
        assertEquals(l, MobiTouchResourceBundle.getLocale());
    }

    public void testGetStringEnglish() {
        MobiTouchResourceBundle.setResourceBundle(new Locale("en", "US"));
        assertEquals("Number of Responses", MobiTouchResourceBundle.getString("NUMBER_OF_RESPONSES"));
    }

    public void testGetStringSpanish() {
        // es_ES must resolve both to a bundle and to a class-relative properties file for the
        // expected text.
        MobiTouchResourceBundle.setResourceBundle(new Locale("es", "ES"));
        assertEquals("Número de respuestas", MobiTouchResourceBundle.getString("NUMBER_OF_RESPONSES"));
    }

    public void testGetStringFrench() {
        MobiTouchResourceBundle.setResourceBundle(new Locale("fr", "FR"));
        assertEquals("Nombre de réponses", MobiTouchResourceBundle.getString("NUMBER_OF_RESPONSES"));
    }

    public void testGetStringItalian() {
        MobiTouchResourceBundle.setResourceBundle(new Locale("it", "IT"));
        assertEquals("Numero di risposte", MobiTouchResourceBundle.getString("NUMBER_OF_RESPONSES"));
    }

    public void testStringToByteArray() {

            // Compared byte by byte against the literal's getBytes, which uses the platform
            // default charset.
            byte[] key = {81, 117, 101, 115, 116, 105, 111, 110};

            byte[] temp = "Question".getBytes();

            for(int i = 0; i < key.length; i ++) {
                assertEquals(key[i], temp[i]);
            }

    }
}
