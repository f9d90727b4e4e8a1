package zalritia.dm.ui.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Table cell in a font that can display its text, with the full text as tooltip. */
public class MyTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = value == null ? "" : value.toString();
		// Font is chosen per cell text, falling back to Dialog when the table font lacks a glyph.
		setFont(MyComboBoxRenderer.fontFor(table.getFont(), text));
		// Null removes the tooltip for empty cells.
		setToolTipText(text.length() > 0 ? text : null);
		return this;
	}
}
