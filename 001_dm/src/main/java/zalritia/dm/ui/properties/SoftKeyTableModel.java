/*
 * Table model over a fixed list of command-map keys, one row per key. Column 0 shows a numbered
 * button label and the later columns show the row's command. setDeviceCommand puts edits into a
 * pending map, which shadows the command map for display. Only commitSoftKeyChanges copies them
 * into the command map and empties the pending map, so edits are lost if the model is dropped
 * without a commit.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * One row per soft key: the button and its command. Edits are kept in the model until
 * commitSoftKeyChanges writes them into the command map.
 */
public class SoftKeyTableModel extends AbstractTableModel {

	protected final ICommandMap commandMap;
	protected final List<Integer> keys;
	/**
	 * Pending edits by key, kept in edit order for putAll; a key edited twice keeps only its last
	 * command.
	 */
	private final Map<Integer, IDeviceCommand> changes = new LinkedHashMap<Integer, IDeviceCommand>();

	public SoftKeyTableModel(ICommandMap commandMap) {
		this(commandMap, commandMap.getProgrammableKeys());
	}

	protected SoftKeyTableModel(ICommandMap commandMap, List<Integer> keys) {
		this.commandMap = commandMap;
		// Copied, so the rows keep their order even if the caller's list changes later.
		this.keys = new ArrayList<Integer>(keys);
	}

	/**
	 * Resource keys of the columns; a subclass overrides this to add columns, and getColumnCount
	 * and getColumnName follow it.
	 */
	protected String[] getColumnKeys() {
		return new String[] { "BUTTON_LABEL", "ACTION_LABEL" };
	}

	public int getRowCount() {
		return keys.size();
	}

	public int getColumnCount() {
		return getColumnKeys().length;
	}

	@Override
	public String getColumnName(int column) {
		String[] columns = getColumnKeys();
		return column < 0 || column >= columns.length ? null : DmResourceBundle.getString(columns[column]);
	}

	public Object getValueAt(int row, int column) {
		if (column == 0) {
			// Rows are numbered from 1, so row 0 shows the button label followed by 1.
			return DmResourceBundle.getString("BUTTON_LABEL") + " " + (row + 1);
		}
		IDeviceCommand command = getDeviceCommand(row);
		return command == null ? "" : command.toString();
	}

	/** The row's command, edited or stored; null for a row outside the table. */
	public IDeviceCommand getDeviceCommand(int row) {
		if (row < 0 || row >= keys.size()) {
			return null;
		}
		Integer key = keys.get(row);
		// containsKey rather than a null test, so a pending null edit still hides the stored
		// command.
		return changes.containsKey(key) ? changes.get(key) : commandMap.getCommandMap().get(key);
	}

	public void setDeviceCommand(int row, IDeviceCommand command) {
		if (row >= 0 && row < keys.size()) {
			changes.put(keys.get(row), command);
			fireTableRowsUpdated(row, row);
		}
	}

	public void commitSoftKeyChanges() {
		commandMap.getCommandMap().putAll(changes);
		changes.clear();
	}
}
