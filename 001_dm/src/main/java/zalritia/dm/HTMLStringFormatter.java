package zalritia.dm;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Turns a long string (such as a device URL with no spaces) into HTML for a Swing label, broken
 * into lines of a given length.
 */
public class HTMLStringFormatter {

	private final String text;

	public HTMLStringFormatter(String text) {
		// null is treated as empty and yields "<html></html>".
		this.text = text == null ? "" : text;
	}

	public String getWrappedHTMLString(int lineLength) {
		StringBuilder sb = new StringBuilder("<html>");
		// lineLength must be positive. For example, "abcdefg" with 3 gives abc<br>def<br>g.
		for (int i = 0; i < text.length(); i += lineLength) {
			if (i > 0) {
				sb.append("<br>");
			}
			// Each chunk is escaped after cutting, so an entity is never split by a break.
			sb.append(StringEscapeUtils.escapeHtml(text.substring(i, Math.min(text.length(), i + lineLength))));
		}
		return sb.append("</html>").toString();
	}
}
