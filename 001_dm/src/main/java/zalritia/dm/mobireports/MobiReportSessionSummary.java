/*
 * Builds the byte lines for a session summary screen showing the current question and total, two
 * response figures, percent correct and time remaining. The constructor holds the inherited lock
 * while it stores the data source, lays down a header and fixed labels, reads the values in
 * processData, and appends a positioned line for each value whose flag is set. Each value keeps
 * its last text and a dirty flag, so a repeated processData and generateMobiScreenData pass emits
 * only the fields whose text changed. getCurrentScreen drains the queued lines under the same
 * lock, so each line is handed out once.
 */
package zalritia.dm.mobireports;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class MobiReportSessionSummary extends MobiReport{

	/**
	 * Last texts read, kept so processData can tell whether a value changed; the first four are
	 * always padded to at least 2 characters, so the first read never equals the starting empty
	 * string.
	 */
	protected String questionNumber = "";
	protected String questionTotal = "";
	protected String numResponses = "";
	protected String numResponsesTotal = "";
	private String percentCorrect = "";
	private String timeRemaining = "";

	/**
	 * Each flag starts true and is reset by processData; generateMobiScreenData emits a field only
	 * while its flag is true.
	 */
	private boolean questionNumberDirty = true;
	private boolean questionTotalDirty = true;
	private boolean numResponsesDirty = true;
	private boolean numResponsesTotalDirty = true;
	private boolean percentCorrectDirty = true;
	private boolean timeRemainingDirty = true;

	protected static final int ROWS = 9; // the number of rows including trailer
	protected static final int COLS = 26; // the number of columns including indexes

	/**
	 * Clearing screenLines before the header keeps the first screen to the header, labels and
	 * values. Holding the lock for all steps keeps getCurrentScreen from draining a half-built
	 * screen.
	 */
	public MobiReportSessionSummary(IMobiReportData data) {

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

	/**
	 * Each label line is a four-byte prefix (0x84, two position bytes, a row byte) followed by the
	 * label characters. The label rows 0x00, 0x2D, 0x43, 0x6E, 0x96 and 0xAC are 0, 45, 67, 110,
	 * 150 and 172 in decimal, and the value rows below use 0, 65, 110 and 175.
	 */
	protected void initializeScreen() {

		screenLines.add(new byte[]{
			(byte) 0x81, 
			FG_COLOR, 
			BG_COLOR, 
			0x0C, 
			(byte) 0x80, 
			COLS, 
			ROWS
		});

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			(byte) 0x00, 
			(byte) (0+OFFSET),
			0x00
		}, new byte[]{
			//Q    u    e    s    t    i    o    n   sp    #
			(byte) 0x51, 
			(byte) 0x75, 
			(byte) 0x65, 
			(byte) 0x73, 
			(byte) 0x74, 
			(byte) 0x69, 
			(byte) 0x6F, 
			(byte) 0x6E, 
			(byte) 0x20, 
			(byte) 0x23}));

		// The two "of" labels share x 200+OFFSET and sit on the question row and on 0x41 (65), the
		// getResponsesY row, so each lies between its pair of values.
		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			getMsb(200+OFFSET),
			getLsb(200+OFFSET),
			0x00
		}, new byte[]{
			(byte) 0x6F, 
			(byte) 0x66}));

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			(byte) 0x00, 
			(byte) (0+OFFSET),
			0x2D
		}, new byte[]{
			//N    u    m    b    e    r   sp    o    f 
			(byte) 0x4E, 
			(byte) 0x75, 
			(byte) 0x6D, 
			(byte) 0x62, 
			(byte) 0x65, 
			(byte) 0x72, 
			(byte) 0x20, 
			(byte) 0x6F, 
			(byte) 0x66}));

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			(byte) 0x00, 
			(byte) (0+OFFSET),
			0x43
		}, new byte[]{
			//r  e     s     p    o    n    s    e    s
			(byte) 0x72, 
			(byte) 0x65, 
			(byte) 0x73, 
			(byte) 0x70, 
			(byte) 0x6F, 
			(byte) 0x6E, 
			(byte) 0x73, 
			(byte) 0x65, 
			(byte) 0x73}));

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			getMsb(200+OFFSET),
			getLsb(200+OFFSET),
			0x41
		}, new byte[]{
			(byte) 0x6F, 
			(byte) 0x66}));

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			(byte) 0x00, 
			(byte) (0+OFFSET),
			0x6E
		}, new byte[]{
			//%   sp    c    o    r    r    e    c   t
			(byte) 0x25, 
			(byte) 0x20, 
			(byte) 0x63, 
			(byte) 0x6F, 
			(byte) 0x72, 
			(byte) 0x72, 
			(byte) 0x65, 
			(byte) 0x63, 
			(byte) 0x74}));

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			(byte) 0x00, 
			(byte) (0+OFFSET),
			(byte) 0x96
		}, new byte[]{
			//T    i   m   e
			(byte) 0x54, 
			(byte) 0x69, 
			(byte) 0x6D, 
			(byte) 0x65}));

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			(byte) 0x00, 
			(byte) (0+OFFSET),
			(byte) 0xAC
		}, new byte[]{
			//r       e      m        a         i        n        i        n        g
			(byte) 0x72, 
			(byte) 0x65, 
			(byte) 0x6D, 
			(byte) 0x61, 
			(byte) 0x69, 
			(byte) 0x6E, 
			(byte) 0x69, 
			(byte) 0x6E, 
			(byte) 0x67}));
	}

	/**
	 * Each value is read, padded and compared with its prior text, and its flag is true only when
	 * the text differs. rightPad only lengthens, so a value wider than its width is kept whole:
	 * index 5 becomes "5 " while 123 stays "123".
	 */
	@Override
	protected void processData() {
		
		String priorQuestionNumber = questionNumber;
		questionNumber = StringUtils.rightPad(data.getCurrentQuestionIndex() + "", 2);
		questionNumberDirty = !questionNumber.equals(priorQuestionNumber);

		String priorQuestionTotal = questionTotal;
		questionTotal = StringUtils.rightPad(data.getSessionTotalNumberOfQuestions() + "", 2);
		questionTotalDirty = !questionTotal.equals(priorQuestionTotal);

		String priorNumResponses = numResponses;
		numResponses = StringUtils.rightPad(data.getCurrentQuestionTotalResponses() + "", 3);
		numResponsesDirty = !numResponses.equals(priorNumResponses);

		String priorNumResponsesTotal = numResponsesTotal;
		// The right-hand figure on the responses row comes from getSessionStudentNumber; the test
		// fixture's 32 becomes "32 ".
		numResponsesTotal = StringUtils.rightPad(data.getSessionStudentNumber() + "", 3);
		numResponsesTotalDirty = !numResponsesTotal.equals(priorNumResponsesTotal);

		String priorPercentCorrect = percentCorrect;
		// percentCorrect and timeRemaining are stored as returned; their padding is added only
		// when the line is built.
		percentCorrect = data.getCurrentQuestionPercentCorrectStr();
		percentCorrectDirty = !percentCorrect.equals(priorPercentCorrect);

		String priorTimeRemaining = timeRemaining;

		timeRemaining = data.getQuestionTimeRemaining();
		timeRemainingDirty = !timeRemaining.equals(priorTimeRemaining);
	}

	/**
	 * Appends after whatever screenLines already holds, in the fixed order question, total,
	 * responses, response total, percent, time; an unchanged field adds nothing.
	 */
	@Override
	protected void generateMobiScreenData() {

		if(questionNumberDirty)
			screenLines.addAll(getQuestionNumberReportData());

		if(questionTotalDirty)
			screenLines.addAll(getQuestionTotalReportData());

		if(numResponsesDirty)
			screenLines.addAll(getNumResponsesReportData());

		if(numResponsesTotalDirty)
			screenLines.addAll(getNumResponsesTotalReportData());

		if(percentCorrectDirty)
			screenLines.addAll(getPercentCorrectReportData());

		if(timeRemainingDirty)
			screenLines.addAll(getTimeRemainingReportData());
	}

	/**
	 * Pads to 3 on top of processData's width 2, so index 5 stored as "5 " is sent as "5  " at x
	 * getPosX on row getQuestionY. UTF-8 is a charset every Java platform must support, so the
	 * catch is not reached in practice.
	 */
	protected List<byte[]> getQuestionNumberReportData() {

		List<byte[]> lineBytes = new ArrayList<byte[]>();

		int dataXPos = getPosX();		

		try{
			lineBytes.add(getLineInformation(new byte[]{
				(byte) 0x84, 
				getMsb(dataXPos),
				getLsb(dataXPos),
				(byte) getQuestionY()
			}, StringUtils.rightPad(questionNumber, 3).getBytes("UTF-8")));
		}
		catch(UnsupportedEncodingException e){

		}

		return lineBytes;
	}

	/**
	 * Same row as the question number but at getPos2X; 50 questions, stored as "50", is sent as
	 * "50 ".
	 */
	protected List<byte[]> getQuestionTotalReportData() {

		List<byte[]> lineBytes = new ArrayList<byte[]>();

		int dataXPos = getPos2X();

		try{
			lineBytes.add(getLineInformation(new byte[]{
				(byte) 0x84, 
				getMsb(dataXPos),
				getLsb(dataXPos),
				(byte) getQuestionY()
			}, StringUtils.rightPad(questionTotal, 3).getBytes("UTF-8")));
		}
		catch(UnsupportedEncodingException e){

		}

		return lineBytes;
	}

	/**
	 * Width 4 on row getResponsesY: 30 responses, stored as "30 ", is sent as "30  ".
	 */
	protected List<byte[]> getNumResponsesReportData() {

		List<byte[]> lineBytes = new ArrayList<byte[]>();

		int dataXPos = getPosX();

		try{
			lineBytes.add(getLineInformation(new byte[]{
				(byte) 0x84, 
				getMsb(dataXPos),
				getLsb(dataXPos),
				(byte) getResponsesY()
			}, StringUtils.rightPad(numResponses, 4).getBytes("UTF-8")));
		}
		catch(UnsupportedEncodingException e){

		}

		return lineBytes;
	}

	/**
	 * Right-hand figure on the responses row, at getPos2X and padded to 4 bytes.
	 */
	protected List<byte[]> getNumResponsesTotalReportData() {

		List<byte[]> lineBytes = new ArrayList<byte[]>();

		int dataXPos = getPos2X();

		try{
			lineBytes.add(getLineInformation(new byte[]{
				(byte) 0x84, 
				getMsb(dataXPos),
				getLsb(dataXPos),
				(byte) getResponsesY()
			}, StringUtils.rightPad(numResponsesTotal, 4).getBytes("UTF-8")));
		}
		catch(UnsupportedEncodingException e){

		}

		return lineBytes;
	}

	/**
	 * Width 6 at getPosX on row getPercentY; the text is padded but never cut, so a longer string
	 * writes more than 6 bytes.
	 */
	private List<byte[]> getPercentCorrectReportData() {

		List<byte[]> lineBytes = new ArrayList<byte[]>();

		int dataXPos = getPosX();

		try{
			lineBytes.add(getLineInformation(new byte[]{
				(byte) 0x84, 
				getMsb(dataXPos),
				getLsb(dataXPos),
				(byte) getPercentY()
			}, StringUtils.rightPad(percentCorrect, 6).getBytes("UTF-8")));
		}
		catch(UnsupportedEncodingException e){

		}

		return lineBytes;
	}

	/**
	 * Width 8 on row getTimeY: "2.03" is sent followed by four blanks.
	 */
	private List<byte[]> getTimeRemainingReportData() {

		List<byte[]> lineBytes = new ArrayList<byte[]>();

		int dataXPos = getPosX();

		try{
			lineBytes.add(getLineInformation(new byte[]{
				(byte) 0x84, 
				getMsb(dataXPos),
				getLsb(dataXPos),
				(byte) getTimeY()
			}, StringUtils.rightPad(timeRemaining, 8).getBytes("UTF-8")));
		}
		catch(UnsupportedEncodingException e){

		}

		return lineBytes;
	}

	/**
	 * Returns optimizeLineData's result and then empties screenLines, so each queued line goes out
	 * through only one call; the lock keeps a pass in progress from interleaving with the drain.
	 */
	public List<byte[]> getCurrentScreen() {

		lock.lock();

		try{

			List<byte[]> copy = optimizeLineData(screenLines);

			screenLines.clear();

			return copy;

		}
		finally {
			lock.unlock();
		}
	}

	public MobiReportType getReportType() {
		return MobiReportType.SESSION_SUMMARY_REPORT;
	}

	/**
	 * The summary has no item collection or pages, so size and items per page are 0 and the page
	 * moves do nothing.
	 */
	@Override
	public int getCollectionSize() {
		return 0;
	}	
	
	@Override
	public int getItemsPerPage() {
		return 0;
	}

	@Override
	public void nextPage() {}

	@Override
	public void previousPage() {}

	/**
	 * Value columns at x 140 and 240, rows at y 0, 65, 110 and 175; the tests assert these exact
	 * numbers.
	 */
	public int getPosX(){
		return 140;
	}

	public int getQuestionY(){
		return 0;
	}

	public int getPos2X(){
		return 240;
	}

	public int getResponsesY(){
		return 65;
	}

	public int getPercentY(){
		return 110;
	}

	public int getTimeY(){
		return 175;
	}
}
