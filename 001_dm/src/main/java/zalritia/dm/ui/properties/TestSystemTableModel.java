/*
 * Table model over a caller-owned list of keypad data, one row per entry and four fixed columns.
 * The list is used as given, not copied, so insertRow and clearTableModel change the caller's list
 * and then notify the table.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.IResponse;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The keypad data a receiver test shows: clicker, type, vote (joins show none) and battery. */
public class TestSystemTableModel extends AbstractTableModel {

	private static final String[] COLUMN_KEYS = { "TEST_CLICKER_ID", "TEST_KEYPAD_TYPE", "TEST_RESPONSE", "TEST_BATTERY" };

	private final List<IKeypadData> rows;

	public TestSystemTableModel(List<IKeypadData> rows) {
		this.rows = rows;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	@Override
	public String getColumnName(int column) {
		// column must be 0 to 3; no other value has a column key.
		return DmResourceBundle.getString(COLUMN_KEYS[column]);
	}

	public Object getValueAt(int row, int column) {
		IKeypadData data = rows.get(row);
		switch (column) {
		case 0:
			return data.getClickerId();
		case 1:
			return data.getKeypadType();
		case 2:
			// Only responses carry a vote; other keypad data, such as a join, shows an empty cell.
			return data instanceof IResponse ? ((IResponse) data).getVote() : "";
		default:
			// Every column past 2 shows the battery level.
			return data.getBatteryLevel();
		}
	}

	/**
	 * row may be 0 to getRowCount(); inserting at 0 puts the newest entry on top.
	 */
	public void insertRow(int row, IKeypadData data) {
		rows.add(row, data);
		fireTableRowsInserted(row, row);
	}

	public void clearTableModel() {
		rows.clear();
		fireTableDataChanged();
	}
}
