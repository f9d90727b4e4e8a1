package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This class generates mobi-reports for response grids.
 */
class MobiReportResponseGrid extends MobiReport {

    // private data
    private static final int ROWS = 12;
    /**
     * COLS is sent as a single byte in the screen header, next to ROWS, so both must stay below
     * 128 to avoid a byte cast.
     */
    private static final int COLS = 40;
    /**
     * ITEMS_PER_COL times ITEMS_PER_ROW gives the page size, 3 x 5 = 15. The per-slot arrays below
     * hold 24 entries, so that product must never go above 24.
     */
    private static final int ITEMS_PER_COL = 3;
    private static final int ITEMS_PER_ROW = 5;

    /**
     * There is one entry per grid slot, filled from index 0 upward. All slots start dirty, so the
     * first render draws every slot.
     */
    private String[] studentId = new String[] {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    private String[] studentIdOld = new String[] {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    private boolean[] studentIdDirty = new boolean[] {
        true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true };
    
    /**
     * Null means no response, or an empty one, and draws a blank. True draws a check mark and
     * false draws an X.
     */
    private Boolean[] correct = new Boolean[] {
        null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null };
    private Boolean[] correctOld = new Boolean[] {
        null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null };
    private boolean[] correctDirty = new boolean[] {
        true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true };

    /**
     * Starts as null rather than true or false, so the first pass always marks every box dirty,
     * whether it is shown or erased.
     */
    private Boolean[] displayBox = new Boolean[] {
        null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null };
    private Boolean[] displayBoxOld = new Boolean[] {
        null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null };
    private boolean[] displayBoxDirty = new boolean[] {
        true, true, true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true, true, true };
        
    /**
    * Response Grid Reptype generator with data
    * 
    * @param data - report data object to store in object.
    */
    public MobiReportResponseGrid(IMobiReportData data)
    {
        // The lock covers the whole rebuild, so that getCurrentScreen never sees half-built
        // screenLines.
        lock.lock(); 
        try { 
            this.data = data;

            // Clear the lines (in case we are resetting the data).
            screenLines.clear();
            
            // The header must come first in screenLines. The grid commands are appended after it.
            initializeScreen();
            processData();
            generateMobiScreenData();
        } finally {
            lock.unlock();
        } 
    }

    /**
     * get collection size
	 */
    @Override
    public int getCollectionSize() 
    {
        // Counts every response, not just the ones on the current page.
        return data.getStudentResponsesPerQuestion().size();
    }

    /**
     * getCurrentScreen
     * 
     * @return List<byte[]> - list of current lines
     */
    public List<byte[]> getCurrentScreen(){

        List<byte[]> lines = null;
        
        lock.lock(); 
        try { 
            // Returns the optimized copy and then empties the buffer. A second call before the
            // next rebuild sends nothing new.
            lines = optimizeLineData(screenLines);
            
            // Now that we are done creating the lines, they can be flushed.
            screenLines.clear();
        } finally {
            lock.unlock();
        } 
        
        return lines;
    }
    
    /**
     * initializeScreen     
     */
    protected void initializeScreen()
    {   
        // The screen header carries the colours, the ROWS and COLS grid size and fixed control
        // bytes.
        screenLines.add(new byte [] {(byte) 0x81, FG_COLOR, BG_COLOR, ROWS,
                                (byte) 0x80, COLS, 0x0C });
                                    
    }

    /**
     * processData
     */
    @Override
    protected void processData() {

        // The cast assumes the data holds an ArrayList. Any other List type throws
        // ClassCastException here. The list is sorted in place, so the order stays changed in the
        // data object.
        ArrayList<StudentResponse> studentResponses = (ArrayList<StudentResponse>) data
                .getStudentResponsesPerQuestion();
        
        // Sort the responses by student id, numerically when the ids are numbers.
        Collections.sort(studentResponses, new Comparator<StudentResponse>() {
            @Override
            public int compare(StudentResponse factorOne, StudentResponse factorTwo) {
                try {
                    // When both ids are numbers they compare by value. For example, "00171" parses
                    // to 171 and sorts after "16".
                    int studentIdTest1 = Integer.parseInt(factorOne.getId()); 
                    int studentIdTest2 = Integer.parseInt(factorTwo.getId());

                    if(studentIdTest1 > studentIdTest2) return 1;
                    else if(studentIdTest1 < studentIdTest2) return -1;
                    else return 0;
                
                } catch (NumberFormatException e) {
                    // If either id is not a number, both are compared as text, ignoring case. A
                    // mix of numeric and text ids can therefore break the ordering rules the sort
                    // expects.
                    return factorOne.getId().compareToIgnoreCase(factorTwo.getId());
                } catch (Exception e) {   
                    // Any other failure, such as a null id, makes the pair count as equal, so the
                    // sort keeps going.
                    e.printStackTrace(); 
                    return 0;
                }
            }
        }); 

        // Fixes the first response index for this page.
        currentItemNumber = validateCurrentItemNumber(studentResponses);        
         
        int index = 0;
        int currentResponseIndex = currentItemNumber;
        
        // Build the lines of data.
        while ((currentResponseIndex < studentResponses.size()) &&
               (currentResponseIndex < (currentItemNumber + getItemsPerPage())))
        {
            
            // Get the response
            StudentResponse response = studentResponses.get(currentResponseIndex);
            
            // Update the dirty for the student id.        
            studentIdOld[index] = studentId[index];
            studentId[index] = response.getId();
            // Compares against the previous frame at the same slot. Only slots whose id changed
            // are redrawn.
            studentIdDirty[index] = !(studentId[index].equals(studentIdOld[index]));
            
            // Update the dirty for the correct field.
            correctOld[index] = correct[index];
            String StudentResponse = response.getResponse();

            // Correctness is ignored unless the student actually answered. An empty answer shows a
            // blank, not an X.
            if ((StudentResponse == null) || (StudentResponse.equals("")))
            {
                correct[index] = null;
            }
            else
            {
                correct[index] = response.isCorrect();
            }

            correctDirty[index] = !compare(correct[index], correctOld[index]);
            
            // Drawing the box that containes the student id and the correct or incorrect
            displayBoxOld[index] = displayBox[index];
            // Every slot that holds a response shows its box.
            displayBox[index] = true;
            
            displayBoxDirty[index] = !compare(displayBox[index], displayBoxOld[index]);
            
            currentResponseIndex++;
            index++;
        }
        
        // Continue and fill the entire page if necessary.
        while (index < getItemsPerPage())
        {
            // Update the dirty for the student id.
            studentIdOld[index] = studentId[index];
            // Slots past the last response are cleared, so leftovers from an earlier, fuller page
            // get erased.
            studentId[index] = "";
            
            studentIdDirty[index] = !(studentId[index].equals(studentIdOld[index]));
            
            // Update the dirty for the correct field.
            correctOld[index] = correct[index];
            correct[index] = null;
            correctDirty[index] = !compare(correct[index], correctOld[index]);

            // To erase the box.
            displayBoxOld[index] = displayBox[index];
            // A false value makes getLineData draw the box in the background colour, which erases
            // it.
            displayBox[index] = false;
            
            displayBoxDirty[index] = !compare(displayBox[index], displayBoxOld[index]);
            
            index++;
        }
    }
    
    /**
     * Checks whether two states are equal; either may be null.
     * @param question1 first state.
     * @param question2 second state.
     * @return boolean - true: 
     *                       1. Both are null 
     *                       2. Both have the same value (Boolean) => contents)
     *                   - false: any other case
     */
    private boolean compare(Boolean question1, Boolean question2){        
        // Handles null safely. Null equals only null, so going from null to false counts as a
        // change.
        return ((question1 == null && question2 == null) ||
               (question1 != null && question2 != null && question1.equals(question2)));
    }
        
    /**
     * generateMobiScreenData.
     */
    @Override
    protected void generateMobiScreenData()
    {
        screenLines.addAll(getLineData());
    }

    /**
     * getLineData.
     * 
     * @return ArrayList<byte[]> - bytes of data.
     */
    private ArrayList<byte[]> getLineData() {  
        
		final int BOX_X = 50;
		final int BOX_Y = 50;
		final int OFFSET_BOX_XY = 10;
		final int ID_OFFSET_X = 10;
		final int ID_OFFSET_Y = 10; 
		final int CORRECT_OFFSET_X = getMarkOffsetX();
		// 50 - 10 - 10 = 30, so the mark sits 30 units below the box top.
		final int CORRECT_OFFSET_Y = BOX_Y - ID_OFFSET_Y -10; 
		// Width the student id is centred in and cut to.
		final int ID_STR_LENGTH = 4;
					
		// Slots are laid out row by row. Slot k sits at x = 15 + (k % 5) * 60 and y = (k / 5) *
		// 60.
		int startPos	= getStartX();
		int xPos		= startPos;
		int yPos		= getStartY();
		
		int index = 0;     
		ArrayList<byte[]> cmds = new ArrayList<byte[]>();
		
		for (int row = 0; row < getItemsPerColumn(); row += 1)
		{
		    for (int col = 0; col < getItemsPerRow(); col += 1)
		    {
                // Redraw the box when its visibility changed.
		        if (displayBoxDirty[index])
		        {
		            // Draw in the foreground colour to show the box, in the background colour to erase it.
		            if (displayBox[index])
		            {
		                cmds.add(new byte[] { (byte) 0x81 , FG_COLOR, BG_COLOR });
		            }
		            else
		            {
                        cmds.add(new byte[] { (byte) 0x81 , BG_COLOR, BG_COLOR });
		            }
	                    
                    // Draw a box for the student id an the right and wrong answer.	                    							
                    //#1 Origin Point
					byte[] point;
					// Coordinates are one byte each, so an x above 255 sets a high flag of 1 and
					// sends only the low byte. For example, x = 255 + 20 = 275 goes out as flag 1
					// and byte 19. Only x gets this; y always fits, since its maximum is 120 + 40.
					if (xPos > 0xFF) {
					    point = new byte[] {(byte) 0x84, 1, (byte) xPos, (byte) yPos };
					} else {
					    point = new byte[] {(byte) 0x84, 0, (byte) xPos, (byte) yPos };
					}
					
					// Generate the box graphics list.
	                ArrayList<byte[]> cmdsSquare = new ArrayList<byte[]>();

	                //#2 Draw square
					cmdsSquare.add(new byte[] { (byte) 0x85, (byte) BOX_X, (byte) BOX_Y });
					
					//#3 Restore MOBI specific QONT
	                cmdsSquare.add(new byte[] { (byte) 0x81 , FG_COLOR, BG_COLOR, });
	                
	                // Add the lines to the command list.
	                cmds.add(getLineInformation(point, cmdsSquare));
		                			
		            // Drawing or erasing the box covers its contents, so the id and the mark must
		            // be redrawn on top of it.
		            studentIdDirty[index] = true;
		            correctDirty[index] = true;
		        }
		        
		        // Write the studentId.
		        if (studentIdDirty[index])
		        {
    		        //#4 Origin Point
		            byte[] point;
					if ((xPos + ID_OFFSET_X) > 0xFF) {
						point = new byte[] {(byte) 0x84, 1, (byte) ((xPos + ID_OFFSET_X)), (byte) (yPos + ID_OFFSET_Y) };
					} else {
						point = new byte[] {(byte) 0x84, 0, (byte) ((xPos + ID_OFFSET_X)), (byte) (yPos + ID_OFFSET_Y) };
					}	
					
			        //#5 Send student ID
 				    String correctId = StringUtils.center(studentId[index], ID_STR_LENGTH);   
				    // center only pads and never trims, so ids longer than 4 characters are cut to
				    // their first 4. "00171" becomes "0017".
				    if (correctId.length() > ID_STR_LENGTH) {
				    	correctId = correctId.substring(0, ID_STR_LENGTH);
				    }

				    // Add the lines to the command list.
					cmds.add(getLineInformation(point, correctId.getBytes()));
		        }
		
		        // Place the either a check mark, an X or space
		        if (correctDirty[index])
		        {
		            //#6 Correct Origin Point
					if ((xPos + CORRECT_OFFSET_X) > 0xFF) {
    					// Two spaces blank out the mark cell. 0x06 and 0x15 are single glyph bytes
    					// for the check mark and the X.
    					if (correct[index] == null) {
    					    //space 
    					    cmds.add(new byte[] {(byte) 0x84, 1, (byte) ((xPos + CORRECT_OFFSET_X)), (byte) ((yPos + CORRECT_OFFSET_Y)), 0x20, 0x20 });
    					} else if (correct[index]) {
    						//Correct - Check
    					    cmds.add(new byte[] {(byte) 0x84, 1, (byte) ((xPos + CORRECT_OFFSET_X)), (byte) ((yPos  + CORRECT_OFFSET_Y)), 0x06 });
    	                } else {
    						//False - X
    	                    cmds.add(new byte[] {(byte) 0x84, 1, (byte) ((xPos + CORRECT_OFFSET_X)), (byte) ((yPos  + CORRECT_OFFSET_Y)), 0x15 });
    					} 
	                } 
					else 
					{
                        if (correct[index] == null) {
    					    //space 
    					    cmds.add(new byte[] {(byte) 0x84, 0, (byte) ((xPos + CORRECT_OFFSET_X)), (byte) ((yPos  + CORRECT_OFFSET_Y)) , 0x20, 0x20});
    					} else if (correct[index]) {    	                
    						//Correct - Check
    					    cmds.add(new byte[] {(byte) 0x84, 0, (byte) ((xPos + CORRECT_OFFSET_X)), (byte) ((yPos  + CORRECT_OFFSET_Y)) , 0x06 });
    	                } else {
    						//False - X
    	                    cmds.add(new byte[] {(byte) 0x84, 0, (byte) ((xPos + CORRECT_OFFSET_X)), (byte) ((yPos  + CORRECT_OFFSET_Y)) , 0x15});
    					} 
					}
		        }

                // Update the position.
		        xPos += (BOX_X + OFFSET_BOX_XY);	
		        
		        // The slot index runs 0 to 14 across the page, matching the order processData
		        // fills it.
		        index++;
		    }
		
		    //Increment position
			xPos = startPos;
			// Each row moves down by the box height plus the gap, 50 + 10 = 60.
			yPos += (BOX_Y + OFFSET_BOX_XY ); 
		}  
									
		return cmds;
	}

    /**
     * getReportType.
     * 
     * @return MobiReportType - the response grid report type
     */
    public MobiReportType getReportType() {
        return MobiReportType.RESPONSE_GRID_REPORT;
    }
    
    /**
     * getItemsPerRow.
     * 
     * @return int - items per row
     */
    public int getItemsPerRow() {
        return ITEMS_PER_ROW;
    }

    /**
     * getItemsPerColumn.
     * 
     * @return int items per column
     */
    public int getItemsPerColumn() {
        return ITEMS_PER_COL;
    }

    /**
     * getItemsPerPage.
     * 
     * @return int - items per page
	 */
    @Override
    public int getItemsPerPage() {
        // 3 x 5 = 15 slots per page.
        return getItemsPerColumn() * getItemsPerRow();
    }

    /**
     * getStartX - starter x coord.
     * 
     * @return int - starting x coord
	 */
    public int getStartX() {
        // With 5 columns of 60 units each, the last box starts at x = 255 and its mark at 288.
        // This is why the high x flag is needed.
        return 15;
    }

    /**
     * getStartY - starting y coord.
     * 
     * @return int starting y coord
	 */
    public int getStartY() {
        return 0;
    }

    /**
     * getMarkOffsetX -mark.
     * 
     * @return int - mark offset x
	 */
    public int getMarkOffsetX() {
        return 33;
    }      
}
