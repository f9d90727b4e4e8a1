package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Tells the client the language the Mobi device switched to.
 */
@Root(name = "mobi-language-change", strict = false)
public class MobiLanguageChangeMessage extends ClientMessage {
	/**
	 * Missing attributes read as empty strings, not null.
	 */
	@Attribute(required = false)
	private String language = "";

	@Attribute(required = false)
	private String country = "";

	public MobiLanguageChangeMessage() {
		// Default constructor required for XML serialization
	}

	/**
	 * Both values are stored as given, including null.
	 */
	public MobiLanguageChangeMessage(String language, String country) {
		this.language = language;
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}
}
