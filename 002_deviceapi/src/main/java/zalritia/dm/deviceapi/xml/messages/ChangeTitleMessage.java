package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Asks for a new title on a page of the Mobi touch display.
 */
@Root(name = "change-title", strict = false)
public class ChangeTitleMessage extends ClientMessage {
	/**
	 * A missing page attribute reads as 0, which cannot be told apart from an explicit page 0.
	 */
	@Attribute(required = false)
	private int page;

	@Attribute(required = false)
	private String title = "";

	public ChangeTitleMessage() {
		// Default constructor required for XML serialization
	}

	/**
	 * Both values are stored as given, with no check.
	 */
	public ChangeTitleMessage(int page, String title) {
		this.page = page;
		this.title = title;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
