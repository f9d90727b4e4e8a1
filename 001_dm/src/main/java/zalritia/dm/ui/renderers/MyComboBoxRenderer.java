package zalritia.dm.ui.renderers;

import java.awt.Component;
import java.awt.Font;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a Locale in its own language (the system default entry by its variant text) and any other
 * item by toString, in a font that can display the text.
 */
public class MyComboBoxRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		String text = "";
		if (value instanceof Locale) {
			Locale locale = (Locale) value;
			// A Locale with a variant shows the variant text alone; others are named in their own
			// language, e.g. de as Deutsch.
			text = locale.getVariant().length() > 0 ? locale.getVariant() : locale.getDisplayName(locale);
		} else if (value != null) {
			text = value.toString();
		}
		// The text is passed, not the value, so the base class never uses the value's own
		// toString.
		super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		setFont(fontFor(list.getFont(), text));
		return this;
	}

	/** font itself when it can show text, else the logical Dialog font of its size and style. */
	static Font fontFor(Font font, String text) {
		// canDisplayUpTo returns -1 when every character of text can be shown.
		if (font == null || font.canDisplayUpTo(text) == -1) {
			return font;
		}
		return new Font(Font.DIALOG, font.getStyle(), font.getSize());
	}
}
