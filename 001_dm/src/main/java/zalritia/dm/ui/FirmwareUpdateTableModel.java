/*
 * Turns a device-to-firmware table into rows for a JTable. Each row has a Boolean tick column and
 * three text columns, with names looked up from COLUMN_KEYS. Rows are built once in the
 * constructor, in the Hashtable's iteration order, which is not defined. The tick column is the
 * only one that can be edited; setValueAt writes to the row's selected flag and tells the table to
 * redraw that cell.
 */
package zalritia.dm.ui;

import zalritia.dm.IDevice;
import zalritia.dm.firmware.IFirmware;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the devices with newer firmware: a tick box to choose the device, its name, its
 * current firmware and the revision it would get. Only the tick box is editable.
 */
public class FirmwareUpdateTableModel extends AbstractTableModel {
	/**
	 * Their order is the column order, and getColumnCount is their count.
	 */
	private static final String[] COLUMN_KEYS = {"UPDATE", "NAME_COLUMN_LABEL", "FIRMWARE_LABEL", "FIRMWARE_UPDATES"};
	private final List<FirmwareUpdateRow> rows = new ArrayList<FirmwareUpdateRow>();

	public FirmwareUpdateTableModel(Hashtable<IDevice, IFirmware> deviceFirmwareTable) {
		for (Map.Entry<IDevice, IFirmware> entry : deviceFirmwareTable.entrySet()) {
			rows.add(new FirmwareUpdateRow(entry.getKey(), entry.getValue()));
		}
	}

	public FirmwareUpdateRow getFirmwareUpdateRow(int row) {
		return rows.get(row);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	@Override
	public String getColumnName(int column) {
		return DmResourceBundle.getString(COLUMN_KEYS[column]);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Boolean.class for column 0 makes JTable draw and edit that column as a check box.
		return column == 0 ? Boolean.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	public Object getValueAt(int row, int column) {
		FirmwareUpdateRow r = rows.get(row);
		switch (column) {
			case 0:
				return Boolean.valueOf(r.isSelected());
			case 1:
				return r.getDevice().getDisplayName();
			case 2:
				// A device without a device IO shows an empty current firmware.
				return r.getDevice().getDeviceIO() == null ? "" : r.getDevice().getDeviceIO().getFirmWareVersion();
			default:
				return r.getFirmware().getRevision();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Only a Boolean in column 0 is stored. Any other write is ignored, and no event is fired
		// for it.
		if (column == 0 && value instanceof Boolean) {
			rows.get(row).setSelected((Boolean) value);
			fireTableCellUpdated(row, column);
		}
	}
}
