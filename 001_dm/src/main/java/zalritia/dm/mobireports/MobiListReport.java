package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Base of the paged list reports: a title row, up to getItemsPerPage() rows of fixed-width text
 * cells, one item a row, and a footer value at 235+OFFSET. A cell or the footer is redrawn only
 * when its text changed. Every column lies getShiftX() right of its place on the standard screen.
 */
abstract class MobiListReport<T> extends MobiReport {

	protected static final int ROWS = 12; // the number of rows including trailer
	protected static final int COLS = 26; // the number of columns including indexes

	private final String footerLabel;
	private final String[] titles;

	/**
	 * Cell texts of the 8 row slots while only getItemsPerPage() (6) are used; raising the page
	 * size above 8 would overrun these arrays. "" marks an empty cell.
	 */
	private String[][] cells;
	/**
	 * Parallel to cells: true where a cell's text changed at the last processData.
	 */
	private boolean[][] dirty;

	/**
	 * Null at first, so the first processData always marks the footer dirty.
	 */
	private String footer = null;
	protected boolean footerDirty = true;

	/** The titles name the columns; an empty title leaves its column without one. */
	protected MobiListReport(String footerLabel, String... titles) {
		this.footerLabel = footerLabel;
		this.titles = titles;
		// Every row uses one cell per title, so getCells, getColumnXs and getColumnWidths need at
		// least titles.length entries.
		cells = new String[8][titles.length];
		dirty = new boolean[8][titles.length];
	}

	/** The items listed, one a row. */
	protected abstract List<T> getItems();

	/** The texts of the row showing item, one a column. */
	protected abstract String[] getCells(T item);

	protected abstract String getFooter();

	protected abstract int[] getColumnXs();

	/** The number of characters each column is padded or cut to. */
	protected abstract int[] getColumnWidths();

	@Override
	public int getCollectionSize() {
		return getItems().size();
	}

	@Override
	protected void initializeScreen() {
		// Sent before the titles and the footer label.
		screenLines.add(new byte[]{(byte) 0x81, FG_COLOR, BG_COLOR, 0x0C, (byte) 0x80, COLS, ROWS});
		for (int c = 0; c < titles.length; c++) {
			if (titles[c].length() > 0)
				screenLines.add(getLineInformation(position(getColumnXs()[c], 0), titles[c].getBytes()));
		}
		screenLines.add(getLineInformation(position(getTotalX(), getTotalY()), footerLabel.getBytes()));
	}

	/** MOVE_TO_X_Y command for an x that may need two bytes. */
	private byte[] position(int x, int y) {
		// x goes in two bytes via getMsb and getLsb, y in one, so y must fit a byte.
		return new byte[]{(byte) 0x84, getMsb(x), getLsb(x), (byte) y};
	}

	@Override
	protected void processData() {
		String priorFooter = footer;
		footer = getFooter();
		// getFooter must not return null.
		footerDirty = !footer.equals(priorFooter);

		List<T> items = getItems();
		currentItemNumber = validateCurrentItemNumber(items);

		// Rows past the last item are emptied, so stale items of a previous page are blanked.
		for (int line = 0; line < getItemsPerPage(); line++) {
			int i = currentItemNumber + line;
			// Rows past the last item get all-null cells, which become "" below.
			String[] values = i < items.size() ? getCells(items.get(i)) : new String[titles.length];
			for (int c = 0; c < titles.length; c++) {
				String value = StringUtils.defaultString(values[c]);
				// On the first call the prior text is "", so an empty cell is not drawn.
				dirty[line][c] = !value.equals(StringUtils.defaultString(cells[line][c]));
				cells[line][c] = value;
			}
		}
	}

	@Override
	protected void generateMobiScreenData() {
		screenLines.addAll(getLineData());
		if (footerDirty)
			screenLines.addAll(getFooterData());
	}

	protected ArrayList<byte[]> getLineData() {
		ArrayList<byte[]> lines = new ArrayList<byte[]>();
		int[] xs = getColumnXs();
		for (int i = 0; i < getItemsPerPage(); i++) {
			// Rows start at 25 and lie 27 apart: row 5 is at 160, above the footer at 185.
			int y = getItemPosY() + (i * getNextPosY());
			for (int c = 0; c < xs.length; c++) {
				if (dirty[i][c])
					lines.add(getCellData(c, position(xs[c], y), cells[i][c]));
			}
		}
		return lines;
	}

	/** Draws a cell's text padded or cut to its column width, so a shorter text overwrites a longer one. */
	protected byte[] getCellData(int column, byte[] position, String text) {
		int width = getColumnWidths()[column];
		// With width 4, "7" is sent as "7   " and "ABCDEF" as "ABCD".
		return getLineInformation(position, getEncodedBytes(StringUtils.left(StringUtils.rightPad(text, width), width), "UTF-8"));
	}

	protected ArrayList<byte[]> getFooterData() {
		ArrayList<byte[]> lines = new ArrayList<byte[]>();
		// The footer is padded to 6 characters but not cut.
		lines.add(getLineInformation(position(235 + OFFSET, getTotalY()), StringUtils.rightPad(footer, 6).getBytes()));
		return lines;
	}

	/** 0 here; the MobiTouch variants move every column right by OFFSET for the wider MobiView screen. */
	public int getShiftX() {
		return 0;
	}

	@Override
	public int getItemsPerPage() {
		// Uses 6 of the 8 row slots held in cells and dirty.
		return 6;
	}

	public int getIdX() {
		return getShiftX();
	}

	public int getNameX() {
		return 62 + getShiftX();
	}

	public int getNumOfNameChars() {
		return 6;
	}

	public int getTotalX() {
		return 40 + getShiftX();
	}

	@Override
	public int getTotalY() {
		return 185;
	}

	public int getItemPosY() {
		return 25;
	}

	public int getNextPosY() {
		return 27;
	}
}
