package zalritia.dm.ui.languages;

import java.util.Locale;

import junit.framework.TestCase;

public class DmResourceBundleTest extends TestCase {

	private final Locale original = Locale.getDefault();

	@Override
	protected void tearDown() throws Exception {
		// setResourceBundle changes the JVM default, so the original default is restored after it,
		// not before.
		DmResourceBundle.setResourceBundle(Locale.US);
		Locale.setDefault(original);
	}

	public void testFindSupportedLocale() {
		// An exact language and country match returns that entry.
		assertEquals(new Locale("it", "IT"), DmResourceBundle.findSupportedLocale(new Locale("it", "IT")));
		// Same language, other country: the first listed locale of that language.
		assertEquals(new Locale("fr", "FR"), DmResourceBundle.findSupportedLocale(new Locale("fr", "CA")));
		assertEquals(new Locale("pt", "BR"), DmResourceBundle.findSupportedLocale(new Locale("pt", "AO")));
		// Unsupported language: US English.
		assertEquals(Locale.US, DmResourceBundle.findSupportedLocale(new Locale("xx", "YY")));
	}

	public void testStringsFollowTheLocale() {
		DmResourceBundle.setResourceBundle(Locale.FRANCE);
		assertEquals(Locale.FRANCE, DmResourceBundle.getLocale());
		assertEquals("Annuler", DmResourceBundle.getString("CANCEL"));
		// A language without its own bundle falls back to the English strings.
		DmResourceBundle.setResourceBundle(new Locale("de", "DE"));
		assertEquals("Cancel", DmResourceBundle.getString("CANCEL"));
		// An unknown key comes back as itself, with a warning logged.
		assertEquals("NO_SUCH_KEY", DmResourceBundle.getString("NO_SUCH_KEY"));
	}
}
