package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Paged list of the session's questions with number, correct and incorrect counts and percent
 * correct, plus a session percent-correct footer.
 */
class MobiReportQuestionSummary extends MobiReport {

	private String sessionPct = null;
	private boolean sessionPctDirty = true;

	/** Per-row values of the columns question, correct, incorrect and percent; "" marks an empty row. */
	private String[][] rows = new String[8][4];
	private boolean[][] dirty = new boolean[8][4];

	protected static final int ROWS = 12; // the number of rows including trailer
	protected static final int COLS = 26; // the number of columns including indexes

	public MobiReportQuestionSummary(IMobiReportData data) {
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
		return data.getSessionQuestionsData().size();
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
		screenLines.add(getLineInformation(position(getQuestionX(), 0), "Q#".getBytes()));
		screenLines.add(getLineInformation(position(getCorrectX(), 0), "RIGHT".getBytes()));
		screenLines.add(getLineInformation(position(getIncorrectX(), 0), "WRONG".getBytes()));
		screenLines.add(getLineInformation(position(getPercentX(), 0), "%".getBytes()));
		screenLines.add(getLineInformation(position(getTotalX(), getTotalY()), "SESSION CORRECT =".getBytes()));
	}

	/** MOVE_TO_X_Y command for an x that may need two bytes. */
	private byte[] position(int x, int y) {
		return new byte[]{(byte) 0x84, getMsb(x), getLsb(x), (byte) y};
	}

	@Override
	protected void processData() {
		String priorPct = sessionPct;
		sessionPct = data.getSessionPercentCorrectStr();
		sessionPctDirty = !sessionPct.equals(priorPct);

		List<IQuestionData> questions = data.getSessionQuestionsData();
		currentItemNumber = validateCurrentItemNumber(questions);

		for (int line = 0; line < getItemsPerPage(); line++) {
			int i = currentItemNumber + line;
			String[] values = {"", "", "", ""};
			if (i < questions.size()) {
				IQuestionData question = questions.get(i);
				values[0] = question.getQuestionNumber() + "";
				values[1] = question.getNumCorrect() + "";
				values[2] = question.getNumIncorrect() + "";
				values[3] = question.getPercentCorrectStr();
			}
			for (int c = 0; c < values.length; c++) {
				dirty[line][c] = !values[c].equals(rows[line][c]);
				rows[line][c] = values[c];
			}
		}
	}

	@Override
	protected void generateMobiScreenData() {
		screenLines.addAll(getLineData());
		if (sessionPctDirty)
			screenLines.addAll(getFooterData());
	}

	protected ArrayList<byte[]> getLineData() {
		ArrayList<byte[]> lines = new ArrayList<byte[]>();
		int[] xs = {getQuestionX(), getCorrectX(), getIncorrectX(), getPercentX()};
		for (int i = 0; i < getItemsPerPage(); i++) {
			int y = getItemPosY() + (i * getNextPosY());
			for (int c = 0; c < xs.length; c++) {
				if (dirty[i][c]) {
					// Each field is padded to 4 characters so a shorter value overwrites a longer one.
					lines.add(getLineInformation(position(xs[c], y), StringUtils.rightPad(rows[i][c], 4).getBytes()));
				}
			}
		}
		return lines;
	}

	protected ArrayList<byte[]> getFooterData() {
		ArrayList<byte[]> lines = new ArrayList<byte[]>();
		lines.add(getLineInformation(position(235 + OFFSET, getTotalY()), StringUtils.rightPad(sessionPct, 6).getBytes()));
		return lines;
	}

	@Override
	public int getItemsPerPage() {
		return 6;
	}

	public MobiReportType getReportType() {
		return MobiReportType.QUESTION_SUMMARY_REPORT;
	}

	public int getQuestionX() {
		return 0;
	}

	public int getCorrectX() {
		return 80;
	}

	public int getIncorrectX() {
		return 170;
	}

	public int getPercentX() {
		return 260;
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
