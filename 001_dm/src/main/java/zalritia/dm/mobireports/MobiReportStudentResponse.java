/*
 * Builds the byte lines for a student response screen: a header, column labels, up to six student
 * rows (ID, name, response, correctness mark) and a footer with the question's percent correct.
 * Each row slot keeps its current and previous text and a dirty flag per column, so a pass emits
 * only the cells that changed and blanks the slots left unfilled. processData reads one page
 * starting at the item number returned by validateCurrentItemNumber, and generateMobiScreenData
 * turns dirty cells into positioned lines. As in the summary report, the constructor runs the
 * whole pass under the inherited lock and getCurrentScreen drains the queue.
 */
package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class MobiReportStudentResponse extends MobiReport{

	/**
	 * Starting at -1.0 means the first read marks the percent changed unless the data also returns
	 * -1.0; the flag also starts true.
	 */
	private double pctCorrect = -1.0;

	private boolean pctCorrectDirty = true;

	/**
	 * Per-slot state indexed by position on the page, not by student. The Old arrays keep the
	 * previous pass so the Dirty arrays can be recomputed. Only indexes below getItemsPerPage (6)
	 * of the eight are ever touched.
	 */
	private String[] studentId = {"", "", "", "", "", "", "", ""};
	private String[] studentIdOld = {"", "", "", "", "", "", "", ""};
	private boolean[] studentIdDirty = {true, true, true, true, true, true, true, true};
	private String[] studentName = {"", "", "", "", "", "", "", ""};
	private String[] studentNameOld = {"", "", "", "", "", "", "", ""};
	private boolean[] studentNameDirty = {true, true, true, true, true, true, true, true};
	private String[] response = {"", "", "", "", "", "", "", ""};
	private String[] responseOld = {"", "", "", "", "", "", "", ""};
	private boolean[] responseDirty = {true, true, true, true, true, true, true, true};
	/**
	 * Boolean with null for an empty slot, giving three states per row: blank, correct or wrong.
	 */
	private Boolean[] ok = {null, null, null, null, null, null, null, null};
	private Boolean[] okOld = {null, null, null, null, null, null, null, null};
	private boolean[] okDirty = {true, true, true, true, true, true, true, true};

	protected static final int ROWS = 12; // the number of rows including trailer
	protected static final int COLS = 26; // the number of columns including indexes

	/**
	 * Same order as the summary report: header and labels first, then data, so the first screen
	 * carries both.
	 */
	public MobiReportStudentResponse(IMobiReportData data){

		//populate screen with lines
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
	 * Counts every response to the question, not only the rows on the current page.
	 */
	@Override
	public int getCollectionSize() {
		return data.getStudentResponsesPerQuestion().size();
	}
	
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

	/**
	 * Labels sit at the same x values the data cells use. The TOTAL CORRECT = label is on
	 * getTotalY, the row the footer value is written to.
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
			(byte) getIdX(),
			0x00
		}, new byte[]{
			//I   D
			(byte) 0x49, 
			(byte) 0x44}));

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			(byte) 0x00, 
			(byte) getNameX(), 
			0x00
		}, new byte[]{
			//S    T     U    D    E    N    T
			(byte) 0x53, 
			(byte) 0x54, 
			(byte) 0x55, 
			(byte) 0x44, 
			(byte) 0x45, 
			(byte) 0x4E, 
			(byte) 0x54}));

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			getMsb(getResponseX()), 
			getLsb(getResponseX()), 
			0x00
		}, new byte[]{
			//R    E     S    P    O    N    S    E
			(byte) 0x52, 
			(byte) 0x45, 
			(byte) 0x53, 
			(byte) 0x50, 
			(byte) 0x4F, 
			(byte) 0x4E, 
			(byte) 0x53, 
			(byte) 0x45}));

		// (byte) 265 keeps only the low 8 bits, 9, so the byte before it is 0x01 rather than the
		// 0x00 used for the ID and name labels.
		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			(byte) 0x01, 
			(byte) getOkX(),
			0x00
		}, new byte[]{
			//O   K  ?
			(byte) 0x4F, 
			(byte) 0x4B, 
			(byte) 0x3F}));

		screenLines.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			(byte) 0x00, 
			(byte) getTotalX(),
			(byte) getTotalY()
		}, new byte[]{
			//T    O    T    A    L    sp   C    O    R    R    E    C    T    sp   =
			(byte) 0x54, 
			(byte) 0x4F, 
			(byte) 0x54, 
			(byte) 0x41, 
			(byte) 0x4C, 
			(byte) 0x20, 
			(byte) 0x43, 
			(byte) 0x4F, 
			(byte) 0x52, 
			(byte) 0x52, 
			(byte) 0x45, 
			(byte) 0x43, 
			(byte) 0x54, 
			(byte) 0x20, 
			(byte) 0x3D}));
	}	

	/**
	 * Fills slots from 0 with at most getItemsPerPage responses starting at currentItemNumber. For
	 * example, with currentItemNumber 6 and 8 responses, items 6 and 7 go to slots 0 and 1, and
	 * the second loop blanks slots 2 to 5.
	 */
	@Override
	protected void processData() {
		
		//store current percent correct
		double priorPercentCorrect = pctCorrect;
		pctCorrect = data.getCurrentQuestionPercentCorrect();
		pctCorrectDirty = pctCorrect != priorPercentCorrect;

		int lineIndex = 0;

		ArrayList<StudentResponse> studentResponses = (ArrayList<StudentResponse>)data.getStudentResponsesPerQuestion(); 
		
		//check current item number
		currentItemNumber = validateCurrentItemNumber(studentResponses);

		// The page ends after getItemsPerPage items or at the end of the list, whichever comes
		// first.
		for(int i = currentItemNumber; i < studentResponses.size() && i < (currentItemNumber + getItemsPerPage()); i++){

			StudentResponse currentRow = (StudentResponse)studentResponses.get(i);

			// Each column repeats save, overwrite, compare, so a slot that shows the same value
			// again stays clean and is not redrawn.
			studentIdOld[lineIndex] = studentId[lineIndex];
			studentId[lineIndex] = currentRow.getId();	
			studentIdDirty[lineIndex] = !studentId[lineIndex].equals(studentIdOld[lineIndex]);

			studentNameOld[lineIndex] = studentName[lineIndex];			
			studentName[lineIndex] = currentRow.getName();			
			studentNameDirty[lineIndex] = !studentName[lineIndex].equals(studentNameOld[lineIndex]);

			responseOld[lineIndex] = response[lineIndex];
			response[lineIndex] = currentRow.getResponse();
			responseDirty[lineIndex] = !response[lineIndex].equals(responseOld[lineIndex]);

			okOld[lineIndex] = ok[lineIndex];
			ok[lineIndex] = currentRow.isCorrect();
			okDirty[lineIndex] = !compare(ok[lineIndex], okOld[lineIndex]);

			lineIndex++;
		}

		// Slots after the last filled one get empty text and null; they turn dirty only if they
		// held something, so an already blank slot is not rewritten.
		for(int i = lineIndex; i < getItemsPerPage(); i++){
			studentIdOld[i] = studentId[i];
			studentId[i] = "";			
			studentIdDirty[i] = !studentId[i].equals(studentIdOld[i]);

			studentNameOld[i] = studentName[i];	
			studentName[i] = "";			
			studentNameDirty[i] = !studentName[i].equals(studentNameOld[i]);

			responseOld[i] = response[i];
			response[i] = "";
			responseDirty[i] = !response[i].equals(responseOld[i]);

			okOld[i] = ok[i];
			ok[i] = null;
			okDirty[i] = !compare(ok[i], okOld[i]);
		}
	}

	/**
	 * Null-aware equality: true when both are null or both hold the same value, false when only
	 * one is null.
	 */
	private boolean compare(Boolean newOne, Boolean oldOne){
		if((newOne == null && oldOne == null) || (newOne != null && oldOne != null &&  newOne.equals(oldOne)))
			return true;
		else
			return false;
	}
	
	/**
	 * getLineData runs every pass and skips clean cells itself; the footer is added only when the
	 * percent changed.
	 */
	@Override
	protected void generateMobiScreenData() {

		screenLines.addAll(getLineData());

		if(pctCorrectDirty)
			screenLines.addAll(getFooterData());
	}

	/**
	 * Row i is drawn at y getItemPosY + i * getNextPosY: 25 for row 0, 25 + 5*27 = 160 for row 5.
	 * The byte cast keeps the low 8 bits, so 160 is sent as 0xA0. The local list named data hides
	 * the report data field inside this method.
	 */
	protected ArrayList<byte[]> getLineData() {
		ArrayList<byte[]> data = new ArrayList<byte[]>();

		for(int i = 0; i < getItemsPerPage(); i++){

			if(studentIdDirty[i]){

				byte[] bytes = new byte[]{
					(byte)0x84, 
					0x00, 
					(byte) getIdX(), 
					(byte) (getItemPosY() + (i * getNextPosY()))
				};

				// The ID is padded, then cut, to exactly 4 characters: "7" becomes "7   " and
				// "12345" becomes "1234". Its bytes use the platform default charset, while the
				// name goes through getEncodedBytes with "UTF-8".
				String id = StringUtils.rightPad(studentId[i], 4);

				if(id.length() > 4)
					id = id.substring(0,4);

				data.add(getLineInformation(bytes, id.getBytes())); //writes 4 chars for id

			}

			if(studentNameDirty[i]){
				byte[] bytes = new byte[]{
					(byte) 0x84, 
					0x00, 
					(byte) getNameX(), 
					(byte) (getItemPosY() + (i * getNextPosY()))
				};				

				// The name is fixed to getNumOfNameChars() (6) characters the same way.
				String name = StringUtils.rightPad(studentName[i], getNumOfNameChars());

				if (name.length() > getNumOfNameChars())
					name = name.substring(0,getNumOfNameChars());

				data.add(getLineInformation(bytes, getEncodedBytes(name, "UTF-8"))); //writes getNumOfNameChars() chars for name
			}

			if(responseDirty[i]){
				byte[] bytes = new byte[]{
					(byte) 0x84, 
					getMsb(getResponseX()), 
					getLsb(getResponseX()), 
					(byte) (getItemPosY() + (i * getNextPosY()))
				};

				// The response is fixed to 8 characters: padded when short, cut when long.
				String resp = StringUtils.rightPad(response[i], 8);

				if(resp.length() > 8)
					resp = resp.substring(0,8);

				data.add(getLineInformation(bytes, resp.getBytes())); //writes 8 chars for response
			}

			// Mark lines are built directly, without getLineInformation: the four-byte prefix, a
			// blank, then a blank, a check or an X byte.
			if(okDirty[i]){

				// The null test must come first, because the else-if below unboxes ok[i].
				if(ok[i] == null)
					data.add(new byte[]{
						(byte) 0x84, 
						(byte) 0x01, 
						(byte) getOkX(), 
						(byte) (getItemPosY() + (i * getNextPosY())), 
						//sp    sp
						(byte) 0x20,
						(byte) 0x20
					});

				else if(ok[i])

					data.add(new byte[]{
						(byte) 0x84, 
						(byte) 0x01, 
						(byte) getOkX(), 
						(byte) (getItemPosY() + (i * getNextPosY())), 
						//sp    check
						(byte) 0x20,
						(byte) 0x06								
					});

				else
					data.add(new byte[]{
						(byte) 0x84, 
						(byte) 0x01, 
						(byte) getOkX(), 
						(byte) (getItemPosY() + (i * getNextPosY())), 
						//sp     X
						(byte) 0x20,
						(byte) 0x15
					});				
			}
		}	

		return data;
	}

	/**
	 * this.data is needed because the local list is also named data. The value goes to x
	 * 235+OFFSET on the getTotalY row (185), padded but not cut to 6 characters.
	 */
	protected ArrayList<byte[]> getFooterData() {
		ArrayList<byte[]> data = new ArrayList<byte[]>();

		int dataXPos = 235+OFFSET;

		data.add(getLineInformation(new byte[]{
			(byte) 0x84, 
			getMsb(dataXPos),
			getLsb(dataXPos),
			(byte) getTotalY()
		}, StringUtils.rightPad(this.data.getCurrentQuestionPercentCorrectStr(), 6).getBytes())); //writes 6 characters to 235+OFFSET, 185
		
		return data;
	}

	/**
	 * Six rows per page; this bound sets the loops in processData and getLineData.
	 */
	@Override
	public int getItemsPerPage(){
		return 6;
	}

	public MobiReportType getReportType() {
		return MobiReportType.STUDENT_RESPONSE_REPORT;
	}

	/**
	 * ID at x 0, name at 62 with 6 characters, response at 157, mark at 265; rows start at y 25
	 * and step by 27.
	 */
	public int getIdX(){
		return 0;
	}
	
	public int getNameX(){
		return 62;
	}
	
	public int getNumOfNameChars(){
		return 6;
	}
	
	public int getResponseX(){
		return 157;
	}

	public int getOkX(){
		return 265;
	}

	public int getTotalX(){
		return 40;
	}

	/**
	 * 185 is the row shared by the TOTAL CORRECT label and the footer value.
	 */
	@Override
	public int getTotalY(){
		return 185;
	}

	public int getItemPosY(){
		return 25;
	}

	public int getNextPosY(){
		return 27;
	}
}
