package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Paged horizontal bar graph of the answer distribution of the current question: one row per
 * answer category with its label, a correct mark, a bar as long as its share and its percent,
 * plus a total-responses footer.
 */
class MobiReportQuestionBarGraph extends MobiListReport<MCBarGraphData> {

	public MobiReportQuestionBarGraph(IMobiReportData data) {
		super("TOTAL RESPONSES =", "ANSWER", "", "%");
		setData(data, true);
	}

	@Override
	protected List<MCBarGraphData> getItems() {
		return data.getMCBarGraphData();
	}

	/** The cells are the label with a check mark after the correct answer, the bar width and the percent. */
	@Override
	protected String[] getCells(MCBarGraphData bar) {
		double pct = Math.max(0.0, Math.min(100.0, bar.getPercentResponsesInCategory()));
		String mark = Boolean.TRUE.equals(bar.isCorrect()) ? "\u0006" : " ";
		return new String[]{StringUtils.left(StringUtils.rightPad(bar.getCategory(), 3), 3) + mark,
				Math.round(pct * getMaxBarWidth() / 100.0) + "", Math.round(pct) + "%"};
	}

	@Override
	protected String getFooter() {
		return data.getCurrentQuestionTotalResponses() + "";
	}

	@Override
	protected int[] getColumnXs() {
		return new int[]{getCategoryX(), getBarX(), getPercentX()};
	}

	@Override
	protected int[] getColumnWidths() {
		return new int[]{4, 0, 4};
	}

	/** Erases the old bar with a background box over the full width, then draws the new one. */
	@Override
	protected byte[] getCellData(int column, byte[] position, String text) {
		if (column != 1)
			return super.getCellData(column, position, text);
		List<byte[]> bar = new ArrayList<byte[]>();
		bar.add(new byte[]{FORGROUND_BACKGROUND, BG_COLOR, BG_COLOR});
		bar.add(new byte[]{FILLED_BOX_WIDTH_LENGTH, (byte) getMaxBarWidth(), (byte) getBarHeight()});
		bar.add(new byte[]{FORGROUND_BACKGROUND, FG_COLOR, BG_COLOR});
		int width = text.length() > 0 ? Integer.parseInt(text) : 0;
		if (width > 0) {
			bar.add(position);
			bar.add(new byte[]{FILLED_BOX_WIDTH_LENGTH, (byte) width, (byte) getBarHeight()});
		}
		return getLineInformation(position, bar);
	}

	public MobiReportType getReportType() {
		return MobiReportType.QUESTION_BAR_GRAPH_REPORT;
	}

	public int getCategoryX() {
		return getShiftX();
	}

	public int getBarX() {
		return 55 + getShiftX();
	}

	public int getMaxBarWidth() {
		return 190;
	}

	public int getBarHeight() {
		return 20;
	}

	public int getPercentX() {
		return 255 + getShiftX();
	}
}
