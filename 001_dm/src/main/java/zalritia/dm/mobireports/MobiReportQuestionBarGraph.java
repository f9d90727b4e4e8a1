package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * Paged horizontal bar graph of the answer distribution of the current question: one row per
 * answer category with its label, a correct mark, a bar as long as its share and its percent,
 * plus a total-responses footer.
 */
class MobiReportQuestionBarGraph extends MobiReport {

	private String totalResponses = null;
	private boolean totalResponsesDirty = true;

	private String[] category = new String[8];
	private Boolean[] correct = new Boolean[8];
	private int[] barWidth = new int[8];
	private String[] percent = new String[8];
	/** A row is redrawn as a whole when any of its values changed. */
	private boolean[] rowDirty = {true, true, true, true, true, true, true, true};

	protected static final int ROWS = 12; // the number of rows including trailer
	protected static final int COLS = 26; // the number of columns including indexes

	public MobiReportQuestionBarGraph(IMobiReportData data) {
		lock.lock();
		try {
			this.data = data;
			screenLines.clear();
			initializeScreen();
			processData();
			generateMobiScreenData();
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public int getCollectionSize() {
		return data.getMCBarGraphData().size();
	}

	public List<byte[]> getCurrentScreen() {
		lock.lock();
		try {
			List<byte[]> copy = optimizeLineData(screenLines);
			screenLines.clear();
			return copy;
		}
		finally {
			lock.unlock();
		}
	}

	protected void initializeScreen() {
		screenLines.add(new byte[]{(byte) 0x81, FG_COLOR, BG_COLOR, 0x0C, (byte) 0x80, COLS, ROWS});
		screenLines.add(getLineInformation(position(getCategoryX(), 0), "ANSWER".getBytes()));
		screenLines.add(getLineInformation(position(getPercentX(), 0), "%".getBytes()));
		screenLines.add(getLineInformation(position(getTotalX(), getTotalY()), "TOTAL RESPONSES =".getBytes()));
	}

	/** MOVE_TO_X_Y command for an x that may need two bytes. */
	private byte[] position(int x, int y) {
		return new byte[]{(byte) 0x84, getMsb(x), getLsb(x), (byte) y};
	}

	@Override
	protected void processData() {
		String priorTotal = totalResponses;
		totalResponses = data.getCurrentQuestionTotalResponses() + "";
		totalResponsesDirty = !totalResponses.equals(priorTotal);

		List<MCBarGraphData> bars = data.getMCBarGraphData();
		currentItemNumber = validateCurrentItemNumber(bars);

		for (int line = 0; line < getItemsPerPage(); line++) {
			int i = currentItemNumber + line;
			String newCategory = "";
			Boolean newCorrect = null;
			int newWidth = 0;
			String newPercent = "";
			if (i < bars.size()) {
				MCBarGraphData bar = bars.get(i);
				newCategory = bar.getCategory();
				newCorrect = bar.isCorrect();
				double pct = Math.max(0.0, Math.min(100.0, bar.getPercentResponsesInCategory()));
				newWidth = (int) Math.round(pct * getMaxBarWidth() / 100.0);
				newPercent = Math.round(pct) + "%";
			}
			rowDirty[line] = !newCategory.equals(category[line]) || !Objects.equals(newCorrect, correct[line])
					|| newWidth != barWidth[line] || !newPercent.equals(percent[line]);
			category[line] = newCategory;
			correct[line] = newCorrect;
			barWidth[line] = newWidth;
			percent[line] = newPercent;
		}
	}

	@Override
	protected void generateMobiScreenData() {
		screenLines.addAll(getLineData());
		if (totalResponsesDirty)
			screenLines.addAll(getFooterData());
	}

	protected ArrayList<byte[]> getLineData() {
		ArrayList<byte[]> lines = new ArrayList<byte[]>();
		for (int i = 0; i < getItemsPerPage(); i++) {
			if (!rowDirty[i])
				continue;
			int y = getItemPosY() + (i * getNextPosY());
			String label = StringUtils.rightPad(category[i], 3);
			if (label.length() > 3)
				label = label.substring(0, 3);
			// A check mark follows the label of the correct answer, a space blanks an old one.
			byte mark = Boolean.TRUE.equals(correct[i]) ? ACK : SPACE;
			lines.add(getLineInformation(position(getCategoryX(), y), getLineInformation(getEncodedBytes(label, "UTF-8"), new byte[]{mark})));

			// Erase the old bar with a background box over the full width, then draw the new one.
			List<byte[]> bar = new ArrayList<byte[]>();
			bar.add(new byte[]{FORGROUND_BACKGROUND, BG_COLOR, BG_COLOR});
			bar.add(new byte[]{FILLED_BOX_WIDTH_LENGTH, (byte) getMaxBarWidth(), (byte) getBarHeight()});
			bar.add(new byte[]{FORGROUND_BACKGROUND, FG_COLOR, BG_COLOR});
			if (barWidth[i] > 0) {
				bar.add(position(getBarX(), y));
				bar.add(new byte[]{FILLED_BOX_WIDTH_LENGTH, (byte) barWidth[i], (byte) getBarHeight()});
			}
			lines.add(getLineInformation(position(getBarX(), y), bar));

			lines.add(getLineInformation(position(getPercentX(), y), StringUtils.rightPad(percent[i], 4).getBytes()));
		}
		return lines;
	}

	protected ArrayList<byte[]> getFooterData() {
		ArrayList<byte[]> lines = new ArrayList<byte[]>();
		lines.add(getLineInformation(position(235 + OFFSET, getTotalY()), StringUtils.rightPad(totalResponses, 6).getBytes()));
		return lines;
	}

	@Override
	public int getItemsPerPage() {
		return 6;
	}

	public MobiReportType getReportType() {
		return MobiReportType.QUESTION_BAR_GRAPH_REPORT;
	}

	public int getCategoryX() {
		return 0;
	}

	public int getBarX() {
		return 55;
	}

	public int getMaxBarWidth() {
		return 190;
	}

	public int getBarHeight() {
		return 20;
	}

	public int getPercentX() {
		return 255;
	}

	public int getTotalX() {
		return 40;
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
