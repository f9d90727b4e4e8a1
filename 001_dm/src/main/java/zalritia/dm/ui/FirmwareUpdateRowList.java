package zalritia.dm.ui;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The rows ticked for an update, each at most once.
 */
public class FirmwareUpdateRowList extends ArrayList<FirmwareUpdateRow> {

	public FirmwareUpdateRowList() {
	}

	/**
	 * ArrayList's copy constructor does not call add, so duplicates in rows are kept.
	 */
	public FirmwareUpdateRowList(Collection<FirmwareUpdateRow> rows) {
		super(rows);
	}

	@Override
	public boolean add(FirmwareUpdateRow row) {
		// contains compares rows by identity, so only the same row object is refused. addAll does
		// not pass through here.
		return !contains(row) && super.add(row);
	}

	/** The rows as text ("Mobi (4000813G)"), joined by separator. */
	public String getVersions(String separator) {
		StringBuilder sb = new StringBuilder();
		for (FirmwareUpdateRow row : this) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(row);
		}
		return sb.toString();
	}
}
