package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Paged list of up to getItemsPerPage() students with ID, name, session score (correct/total) and
 * session percent, plus a session percent-correct footer.
 */
class MobiReportCumulativePerStudent extends MobiReport {

	private String sessionPct = null;
	private boolean sessionPctDirty = true;

	/** Per-row values of the columns id, name, score and percent; "" marks an empty row. */
	private String[][] rows = new String[8][4];
	private boolean[][] dirty = new boolean[8][4];

	protected static final int ROWS = 12; // the number of rows including trailer
	protected static final int COLS = 26; // the number of columns including indexes

	public MobiReportCumulativePerStudent(IMobiReportData data) {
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
		return data.getStudentSessionData().size();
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
		screenLines.add(getLineInformation(position(getIdX(), 0), "ID".getBytes()));
		screenLines.add(getLineInformation(position(getNameX(), 0), "STUDENT".getBytes()));
		screenLines.add(getLineInformation(position(getScoreX(), 0), "SCORE".getBytes()));
		screenLines.add(getLineInformation(new byte[]{(byte) 0x84, (byte) 0x01, (byte) getPercentX(), 0x00}, "%".getBytes()));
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

		List<StudentSessionData> students = data.getStudentSessionData();
		currentItemNumber = validateCurrentItemNumber(students);

		for (int line = 0; line < getItemsPerPage(); line++) {
			int i = currentItemNumber + line;
			String[] values = {"", "", "", ""};
			if (i < students.size()) {
				StudentSessionData student = students.get(i);
				values[0] = student.getId();
				values[1] = student.getName();
				values[2] = student.getNumQuestionsAnsweredCorrect() + "/" + student.getNumQuestionsTotal();
				values[3] = student.getStudentPercentCorrectStr();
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
		for (int i = 0; i < getItemsPerPage(); i++) {
			int y = getItemPosY() + (i * getNextPosY());
			if (dirty[i][0])
				lines.add(getLineInformation(position(getIdX(), y), fit(rows[i][0], 4).getBytes()));
			if (dirty[i][1])
				lines.add(getLineInformation(position(getNameX(), y), getEncodedBytes(fit(rows[i][1], getNumOfNameChars()), "UTF-8")));
			if (dirty[i][2])
				lines.add(getLineInformation(position(getScoreX(), y), fit(rows[i][2], 7).getBytes()));
			// The percent column sits past 255, so its X is sent as high byte 1 plus getPercentX().
			if (dirty[i][3])
				lines.add(getLineInformation(new byte[]{(byte) 0x84, (byte) 0x01, (byte) getPercentX(), (byte) y}, fit(rows[i][3], 4).getBytes()));
		}
		return lines;
	}

	/** Pads or cuts the text to exactly width characters, so a shorter value overwrites a longer one. */
	private static String fit(String text, int width) {
		String s = StringUtils.rightPad(text == null ? "" : text, width);
		return s.length() > width ? s.substring(0, width) : s;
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
		return MobiReportType.CUMULATIVE_PER_STUDENT_REPORT;
	}

	public int getIdX() {
		return 0;
	}

	public int getNameX() {
		return 62;
	}

	public int getNumOfNameChars() {
		return 6;
	}

	public int getScoreX() {
		return 157;
	}

	/** Low byte of the percent column's X (256 + 11 = 267). */
	public int getPercentX() {
		return 11;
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
