/*
 * JUnit 3 tests for the supported-locale list. They round-trip between indexes, Locale objects and
 * language_COUNTRY strings. Every test turns an unexpected exception into a fail with the
 * exception text.
 */
package zalritia.dm.mobireports.languages;

import java.util.Locale;

import junit.framework.TestCase;

public class SupportedLocalesTest extends TestCase {

    public void testInit() {
        try {
            SupportedLocales.getSupportedLocal();
        } catch (Exception e) {
            fail("SupportedLocales.getSupportedLocal() threw exception " + e);
        }
    }

    public void testGetLocale() {
        try {
            // In initLocales order, index 0 is the system default and index 5 is es_ES.
            // getLocaleInt returns the first index whose language and country both match.
            int num = 5;
            assertEquals("Verify that we get the correct locale", num, SupportedLocales.getLocaleInt(SupportedLocales.getLocale(num)));
        } catch (Exception e) {
            fail("SupportedLocales.getLocale() threw exception " + e);
        }
    }

    public void testGetLocaleInt() {
        try {
            // it_IT sits at index 4. Only the language of the returned Locale is compared.
            Locale l = new Locale("it", "IT");
            Locale found = SupportedLocales.getLocale(SupportedLocales.getLocaleInt(l));
            assertEquals("Verify that the locale is correct", l.getLanguage(), found.getLanguage());
        } catch (Exception e) {
            fail("SupportedLocales.getLocaleInt() threw exception " + e);
        }
    }

    public void testGetLocaleLang() {
        try {
            // Splitting on "_" gives it and IT, which findSupportedLocale matches exactly.
            assertEquals("Verify that language is correct on locale returned", "it", SupportedLocales.getLocale("it_IT").getLanguage());
        } catch (Exception e) {
            fail("SupportedLocales.getLocale() threw exception " + e);
        }
    }

    public void testGetLocaleBadLang() {
        try {
            // Splitting gives one element, so reading the country index throws. The exception is
            // logged, and the lookup falls back to findSupportedLocale on the JVM default locale.
            Locale l = SupportedLocales.getLocale("it");
            assertEquals("Verify that locale returned is default", Locale.getDefault().getLanguage(), l.getLanguage());
        } catch (Exception e) {
            fail("SupportedLocales.getLocale() threw exception " + e);
        }
    }
}
