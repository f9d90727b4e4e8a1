package zalritia.dm.deviceapi.xml;

public enum DeviceType{
	
	//DEVICE                             TYPE  DISPLAY_NAME						      #CHOICES
	UNKNOWN								(   -1, "Unknown",                            0 ),
	TABLET_AT1							(   10, "AT1",								  0 ),
	TABLET_AT2							(   11, "AT2",								  0 ),
	TABLET_AT3							(   12, "AT3",                                0 ),
	PAD_CADPRO							(   20, "CadPro",                             0 ),
	WHITEBOARD_DB2						(   30, "DB2 Whiteboard",                     0 ),
	WHITEBOARD_DB3						(   31, "DB3 Whiteboard",                     0 ),
	WHITEBOARD_DB4						(   32, "DB4 Whiteboard",                     0 ),
	WHITEBOARD_DB5						(   33, "DB5 Whiteboard",                     0 ),
	WHITEBOARD_DB6						(   34, "DB6 Whiteboard",                     0 ),
	TABLET_RUD1							(   40, "RUD1", 							  0 ),
	TABLET_RUD2							(   41, "RUD2", 							  0 ),
	TABLET_RUD3							(   42, "RUD3",								  0 ),
	TABLET_RUDCDL						(   43, "RUD CDL",							  0 ),
	TABLET_SG5							(   50, "SG5",                                0 ),
	TABLET_SG6							(   51, "SG6",                                0 ),
	TABLET_SG7							(   52, "SG7",                                0 ),
	TABLET_SL1							(   60, "SL1",								  0 ),
	TABLET_SL2							(   61, "SL2",								  0 ),
	TABLET_SL3							(   62, "SL3",								  0 ),
	TABLET_SL4							(   63, "SL4",								  0 ),
	TABLET_SLX							(   64, "SLX",								  0 ),
	TABLET_SL6							(   65, "SL6",								  0 ),
	TABLET_SS3UIOF						(   70, "SS3UIOF",               			  0 ),
	TABLET_SS3MM						(   71, "SS3MM",							  0 ),
	TABLET_SSKETCH						(   72, "Summa Sketch",						  0 ),
	TABLET_SUMMAUIOF					(   73, "Summa UIOF"		  ,				  0 ),
	TABLET_SUMMAMM						(   74, "Summa MM"			  ,				  0 ),
	TABLET_SUMMAMMFX					(   75, "Summa MMFX"		  ,				  0 ),
	TABLET_SGJUMBO						(   76, "SG Jumbo"		      ,				  0 ),
	TABLET_DIGICAD						(   77, "DIGICAD"		      ,				  0 ),
	TABLET_STATION						(   80, "Station",						      0 ),
	TABLET_DRAWINGSLATE					(   81, "Drawing Slate",					  0 ),
	TABLET_ULTRASLATE					(   82, "Ultra Slate",						  0 ),
	TABLET_LNS							(   83, "Learn-n-Sketch",         			  0 ),
	TABLET_ESTIMAT						(   84, "EstiMat",              			  0 ),
	TOUCHBOARD							(   90, "TouchBoard" ,						  0 ),
	TOUCHBOARD_DFU						(   91, "TouchBoard DFU" ,				      0 ),
	TOUCH_RF							(   92, "Wireless Touch" ,				      0 ),
	TOUCHBOARD_PLUS_78					(   93, "TouchBoard Plus 78" ,				  0 ),
	TOUCHBOARD_PLUS_78_DFU				(   94, "TouchBoard Plus 78 DFU" ,			  0 ),
	TOUCHBOARD_PLUS_88					(   96, "TouchBoard Plus 88" ,				  0 ),
	TOUCHBOARD_PLUS_88_DFU				(   97, "TouchBoard Plus 88 DFU" ,			  0 ),
	TOUCHPANEL							(   95, "TouchView" ,						  0 ),
	WHITEBOARD_MEETINGBOARD				(  100, "MeetingBoard" ,					  0 ),
	WHITEBOARD_MEETINGBOARD8			(  101, "MeetingBoard8" ,					  0 ),
	WHITEBOARD_DUAL_SCHOOLBOARD			(  102, "DualBoard" ,					      0 ),
	TABLET_MEETINGPADMGR				(  110, "MeetingPad Manager" ,				  0 ),
	PAD_MEETINGPAD						(  120, "MeetingPad" ,						  0 ),
	WHITEBOARD_SCHOOLBOARD				(  121, "SchoolBoard" ,						  0 ),
	PAD_SCHOOLPAD						(  122, "SchoolPad" ,						  0 ),
	PAD_SP400							(  123, "SP400" ,				              0 ),
	PAD_MP400							(  124, "MP400" ,							  0 ),
	IPANEL_15UCL						(  130, "15UCL iPanel" ,    			      0 ),
	IPANEL_17UCL						(  131, "17UCL iPanel " ,     			      0 ),
	IPANEL_15APT						(  132, "15APT iPanel" ,      			      0 ),
	IPANEL_17WT							(  133, "17WT iPanel" ,      			      0 ),
	IPANEL_19WT							(  134, "19WT iPanel" ,      			      0 ),
	IPANEL_22WT							(  135, "22WT iPanel" ,      			      0 ),
	TABLET_DIGIKON						(  140, "DIGIKON" ,							  0 ),
	TABLET_DIGIPAD						(  141, "DIGIPAD" ,							  0 ),
	TABLET_SKETCH_ULTAMA				(  142, "Sketch Ultama" ,					  0 ),
	WORKSPACE_RF						(  200, "Workspace RF" ,					  0 ),
	MOBI_RF								(  201, "Mobi RF" ,							  0 ),
	DB_RFCOM							(  202, "RFCOM" ,							  0 ),
	TOUCH_HUB_RF						(  203, "Touch RF Hub" ,					  0 ),
	TOUCH_PLUS_HUB_RF					(  204, "Touch Plus RF Hub" ,				  0 ),
	MOBI_TEACHER						(  210, "Mobi" ,					          0 ),
	MOBI_STUDENT						(  211, "Learner" ,							  0 ),
	RF_SINGLE_PEN_WHITEBOARD			(  212, "Board"    ,			    		  0 ),
	MOBI_TOUCH							(  213, "MobiView"    ,			    	  0 ),
	WORKSPACE_TABLET					(  214, "WorkSpace Tablet"    ,			      0 ),
	/**
	 * OLD_CPS_IR and CPS_IR share the display name "CPS IR", so toString() cannot tell them apart
	 * and name-based lookup resolves to CPS_IR.
	 */
	OLD_CPS_IR							(  290, "CPS IR"   ,		    			  8 ),
	CPS_IR							    (  299, "CPS IR"   ,		    			  8 ),
	/**
	 * Type ids are not in ascending order (1794 sits here, and 96/97 precede 95 below), so code
	 * must look up by id rather than by ordinal or position.
	 */
	SRS_GEN2_HID						( 1794, "CPS RF(HID)" ,						  10),	
	SRS_GEN2_RF							(  300, "CPS RF(Gen2)" ,					  10),		
	SRS_GEN2_BOOTLOADER					(  301, "CPS RF(Gen2 Update Mode)" ,     	  10),
	SRS_GEN2_WEDGE						(  350, "CPS RF(Wedge)" , 				      10),
	SRS_GEN2_WEDGE_BOOTLOADER			(  351, "CPS RF(Wedge Update Mode)" , 	      10),
	SRS_GEN3							( 1792,	"CPS RF(Pulse)"     ,				  10),
	SRS_GEN3_BOOTLOADER					( 1793,	"CPS RF(Update Mode)"     ,			  10),
	GTCO_IR								(  800, "GTCO IR" , 						  8 ),
	GTCO_HSIR							(  801, "GTCO HSIR" , 						  6 ),
	GTCO_RF				     			(  802, "Response RF" , 					  6 ),
	
	CORNERSTONE_MLE						(  810, "Mobile Learning", 					  10 ),

	TURNING_RF							( 2798, "Turning RF" ,      		       	  10),    
	
	RECEIVER_SERVICE					(  900, "Receiver Service Manager" ,		  0 ),
	MOBI_KWIK_SERVICE					(  910, "Mobi Kwik Service" ,				  0 ),	
	
	SRS_SERVICE				     		(  920, "Srs Service" ,						 0 );
	
	
	
	private int    deviceTypeId;
	/**
	 * Every constant passes a display name, so the empty default is always overwritten by the
	 * constructor.
	 */
	private String friendlyName = ""; //NLS

	/**
	 * Holds the number of auto mapping choices; non-receiver types use 0.
	 */
	private int    maxChoices;
	// -------------------------------------------------------------------------
	/**
	 * Device Type enumerated constructor
	 * @param deviceTypeId Device Type
	 * @param friendlyName Device name for user interface
	 * @param numAutoChoices Number of auto mapping choices
	 */
	DeviceType(int deviceTypeId, String friendlyName, int numAutoChoices)
	{
		this.deviceTypeId 	= deviceTypeId;
		this.friendlyName 	= friendlyName;
		this.maxChoices   	= numAutoChoices;
	}
	
	public String getDisplayName()
	{
		return friendlyName;
	}
	
	public int getDeviceTypeId()
	{
		return deviceTypeId;
	}
	
	public int getMaxChoices()
	{
		return maxChoices;
	}
	
	@Override
	public String toString()
	{
		return friendlyName;
	}
	
	/**
	 * Returns 1000 unless the type is one of the listed iPanels; IPANEL_19WT and IPANEL_22WT fall
	 * through to the default.
	 */
	public int getResolution() {
		int resolution = 1000;
		switch (this) {
			case IPANEL_17UCL:
				resolution = 2004;
				break;
			case IPANEL_17WT:
				resolution = 533;
				break;
			case IPANEL_15APT:
			case IPANEL_15UCL:
				resolution = 333;
				break;
			case IPANEL_19WT:
			case IPANEL_22WT:
			default:
				break;
		}
		return resolution;
	}

	public boolean isUnknown()
	{
		return equals(UNKNOWN);
	}
	
	public boolean isIpanel()
	{
		return (isIPanelUCL() || isIPanelAPT());
	}

	public boolean isIPanelUCL()
	{
		return (equals(IPANEL_15UCL) || equals(IPANEL_17UCL));
	}

	public boolean isIPanelAPT()
	{
		return (equals(IPANEL_15APT)	||
				equals(IPANEL_17WT)		|| 
				equals(IPANEL_19WT)		||
				equals(IPANEL_22WT));
	}
	
	public boolean isDigitizer()
	{
		return (equals(PAD_MEETINGPAD) || equals(PAD_SCHOOLPAD));
	}
	
	/*
	 * Functions categorizing Tablets/pad/whiteboards
	 */
	public boolean isWhiteboard()
	{
		// A touch panel or any touchboard counts as a whiteboard, so getDevicePriority() gives
		// those 10.
		return (isDualWhiteboard() || isSingleWhiteboard() || isTouchboard() || isTouchboard2() || isTouchPanel());
	}

	public boolean isSingleWhiteboard()
	{
		return (equals(WHITEBOARD_DB2)				||
				equals(WHITEBOARD_DB3 )				|| 
				equals(WHITEBOARD_DB4 )				||
				equals(WHITEBOARD_DB5 )				|| 
				equals(WHITEBOARD_DB6 )				|| 
				equals(WHITEBOARD_MEETINGBOARD  )   || 
				equals(WHITEBOARD_MEETINGBOARD8  )  ||   
				equals(WHITEBOARD_SCHOOLBOARD  )    ||
				equals(RF_SINGLE_PEN_WHITEBOARD));    
	}

	/**
	 * True if device is a dual-pen whiteboard
	 */
	public boolean isDualWhiteboard()
	{
		return (equals(WHITEBOARD_DUAL_SCHOOLBOARD));
	}

	public boolean isWirelessTouch()
	{
		return equals(TOUCH_RF);	
	}

	/**
	 * True if device is a touchboard
	 */
	public boolean isTouchboard()
	{
		boolean touch = false;
		if (equals(TOUCHBOARD))
		{
			touch = true;
		}
		return touch;
	}

	public boolean isTouchboardDfu()
	{
		return equals(TOUCHBOARD_DFU);
	}

	// =================================================================
	// TouchBoard 2

	public boolean isTouchboard2()
	{
		return( equals(TOUCHBOARD_PLUS_78) || equals(TOUCHBOARD_PLUS_88) );

	}	
	
	public boolean isTouchboard2Dfu()
	{
		return( equals(TOUCHBOARD_PLUS_78_DFU) || equals(TOUCHBOARD_PLUS_88_DFU) );
		
	}
	
	public boolean isTouchPanel()
	{
		boolean touchpanel = false;
		if (equals(TOUCHPANEL))
		{
			touchpanel = true;
		}
			return touchpanel;
	}
	
	public boolean isTouchDevice()
	{
		return( isTouchboard() || isTouchboard2() || isTouchPanel() );
	}

	public boolean isPad()
	{
		// Includes Mobi types, so getDevicePriority() puts Mobi and MobiView at 1 ahead of
		// whiteboards.
		return (isGenericPad() ||
				isMobi() || 
				isMobiTouch());
	}

	public boolean isGenericPad()
	{
		return (equals(PAD_MEETINGPAD) ||
				equals(PAD_SCHOOLPAD)  ||
				equals(PAD_CADPRO)     || 
				equals(PAD_SP400)      ||
				equals(PAD_MP400));
	}
	
	public boolean isMobi()
	{
		return ( equals(MOBI_TEACHER)       || 
				 equals(MOBI_STUDENT)       ||
				 equals(MOBI_TOUCH)         ||
				 equals(WORKSPACE_TABLET) );  	
	}

	public boolean isMobiTeacher()
	{
		return equals(MOBI_TEACHER);
	}
	
	public boolean isMobiStudent()
	{
		return equals(MOBI_STUDENT);
	}
	
	public boolean isMobiTouch()
	{
		return equals(MOBI_TOUCH);
	}
	
	public boolean isWorkspaceTable()
	{
		return equals(WORKSPACE_TABLET);
	}
	
	public boolean isRFCommHub()
	{
		return equals(WORKSPACE_RF) || equals(MOBI_RF) || equals(TOUCH_HUB_RF) || equals(TOUCH_PLUS_HUB_RF);
	}
	
	public boolean isMobiRF()
	{
		return equals(MOBI_RF);
	}
	
	public boolean isTouchHubRF() {
		return equals(TOUCH_HUB_RF);
	}

	public boolean isTouchPlusHubRF() {
		return equals(TOUCH_PLUS_HUB_RF);
	}
	
	public boolean isTouchHub() {
		return isTouchHubRF() || isTouchPlusHubRF();
	}
	
	public boolean isWorkspaceRF()
	{
		return equals(WORKSPACE_RF);
	}
	
	public boolean isDBRFCom() {return equals(DB_RFCOM); }
	
	public boolean isTablet()
	{
		// Defined by exclusion: any type not listed here counts as a tablet, including services,
		// bootloaders, DFU types and SRS_GEN2_WEDGE_BOOTLOADER, so a new non-tablet constant must
		// be added to one of these checks.
		return ( !(isGenericPad() || isIpanel() 
					              || isWhiteboard()
					              || isRFCommHub() 
					              || isMobi()
					              || isUnknown()
					              || isReceiver()
					              || isMobiTouch()	
					              || isWirelessTouch() 
					              ) );
	}	
	
	/*
	 * Are you a receiver (RF or IR)?  This returns true for receivers and 
	 * receiver bootloaders. It is important to note that you CAN NOT rely 
	 * on bootloaders controlling questions.  
	 */
	public boolean isReceiver()
	{
		// SRS_GEN2_WEDGE_BOOTLOADER is not listed, so it is a bootloader but not a receiver and
		// gets 0 from every receiver limit below.
		return (equals(TURNING_RF) ||
				equals(SRS_GEN3)     || 
				equals(SRS_GEN3_BOOTLOADER) ||
				equals(SRS_GEN2_RF)  || 
				equals(SRS_GEN2_BOOTLOADER) ||
				equals(SRS_GEN2_WEDGE) ||
				equals(SRS_GEN2_HID) ||
				equals(GTCO_IR) ||
				equals(GTCO_HSIR) ||
				equals(GTCO_RF)	||
				equals(CPS_IR) ||
				equals(OLD_CPS_IR)
				);    		   
	}

	/*
	 * Helper method for filling out the RF radio matrix
	 */
	public boolean isRfReceiver()
	{
		return (equals(TURNING_RF) ||
				equals(SRS_GEN3)     || 
				equals(SRS_GEN3_BOOTLOADER) ||
				equals(SRS_GEN2_RF)  || 
				equals(SRS_GEN2_BOOTLOADER) ||
				equals(SRS_GEN2_WEDGE) ||
				equals(SRS_GEN2_HID) ||
				equals(GTCO_RF)
				);    
	}

	public boolean isIrReceiver() 
	{
		return (equals(GTCO_IR) ||
				equals(GTCO_HSIR) ||
				equals(CPS_IR) ||
				equals(OLD_CPS_IR)
				);
	}
	
	public boolean isTurningRF()
	{
		return equals(TURNING_RF);
	}

	/*
	 * True for CPS receivers (RF and IR), including their bootloaders.
	 */
	public boolean isCpsReceiver()
	{
		return ( 	equals(SRS_GEN3)     || 
					equals(SRS_GEN3_BOOTLOADER) ||
					equals(SRS_GEN2_RF)  || 
					equals(SRS_GEN2_BOOTLOADER) ||
					equals(SRS_GEN2_WEDGE) ||
					equals(SRS_GEN2_HID) ||
					equals(CPS_IR) ||  
					equals(OLD_CPS_IR) 
				);    		   
	}

	public boolean isCpsRfReceiver()
	{
		return ( 	equals(SRS_GEN3)     || 
					equals(SRS_GEN2_RF)  || 
					equals(SRS_GEN2_WEDGE) ||
					equals(SRS_GEN2_HID) ||
					equals(SRS_GEN3_BOOTLOADER) ||
					equals(SRS_GEN2_BOOTLOADER)
				);    	
	}


	public boolean isCpsRfGen2Receiver() {
		return isCpsRfGen2Stick() || isGen2Wedge(); 
		
	}

	public boolean isCpsRfGen2Stick() {
		return equals(SRS_GEN2_RF) || equals(SRS_GEN2_BOOTLOADER);
	}

	/*
	 * True for gen 3 receivers, including the gen 3 bootloader.
	 */
	public boolean isReceiverGen3()
	{
		return equals(SRS_GEN3) || equals(SRS_GEN3_BOOTLOADER);

	}
	
	/*
	 * Are you an RF bootloader?  
	 * Note: do not rely on the bootloaders to support any function 
	 * except for mode switching or displaying the connected state 
	 * on the main page
	 */
	public boolean isBootloader()
	{
		return( equals(SRS_GEN3_BOOTLOADER) ||
				equals(SRS_GEN2_BOOTLOADER) ||
			    equals(SRS_GEN2_WEDGE_BOOTLOADER)				
				);
	}

	/*
	 * Are you a gen3 RF stick.  If this is true, you are a gen 3 receiver and
	 * you are running in bootloader.  You are connected, but cannot
	 * be used in any modes other than mode switching.  (WARNING: If this is true
	 * isBootloader() will return true.)
	 */
	public boolean isGen3RfBootloader()
	{
		return equals(SRS_GEN3_BOOTLOADER);
	}

	/*
	 * Are you a gen2 RF stick, wedge.  If this is true, you are a gen 2 receiver and
	 * you are running in bootloader.  You are connected, but cannot
	 * be used in any modes other than mode switching.  WARNING: If this is true
	 * isBootloader() will return true.
	 */
	public boolean isGen2Bootloader()
	{
		return equals(SRS_GEN2_BOOTLOADER) || equals(SRS_GEN2_WEDGE_BOOTLOADER);
	}

	public boolean isGen2StickBootloader() {
		return equals(SRS_GEN2_BOOTLOADER);
	}

	public boolean isGen2Receiver()
	{
		return (isGen2Stick() || isGen2Wedge() || isGen2HID());
	}
	
	/**
	 * Returns true if the device is a Gen2 stick.
	 */
	public boolean isGen2Stick()
	{
		return equals(SRS_GEN2_RF);
	}

	/**
	 * Returns true if the device is a Gen2 wedge. False if not, including
	 * GEN2 wedge bootloader
	 */
	public boolean isGen2Wedge() {
		return equals(SRS_GEN2_WEDGE);  	
	}
	
	/**
	 * Returns true if the device is a Gen2 hid. False if not, including
	 * GEN2 wedge bootloader
	 */
	public boolean isGen2HID()
	{
		return equals(SRS_GEN2_HID);  	
	}


	/**
	 * Returns true if the device is a old IR receiver. False if not, including
	 * GEN2 wedge bootloader
	 */
	public boolean isOldCPSIR()
	{
		return equals(OLD_CPS_IR);  	
	}
	/**
	 * Returns true if the device is the new CPS IR receiver. False otherwise
	 */
	public boolean isCPSIR()
	{
		return equals(CPS_IR);  	
	}


	/**
	 * Returns true if the device is a GTCO IR receiver. False otherwise
	 */
	public boolean isGtcoIrReceiver()
	{
		return ( equals(GTCO_HSIR) || equals(GTCO_IR) );
	}

	/**
	 * True if keypad masking is available.  False otherwise.
	 */
	public boolean isKeypadMaskSupported()
	{
		// The isReceiver() guard is redundant for these types, since all four are receivers; the
		// result holds only for these four.
		return (isReceiver() &&
				(equals(SRS_GEN2_RF) || equals(SRS_GEN2_WEDGE) || equals(SRS_GEN2_HID) ||  equals(SRS_GEN3)));	
	}
	

	/*
	 * Returns true if the device is a GTCO RF receiver. False otherwise
	 */
	public boolean isGtcoRF()
	{
		return equals(GTCO_RF);
	}
	

	/**
	 * True if symbolic numeric is supported.  
	 */
	public boolean isSymbolicNumericSupported()
	{
		return (isReceiver() && (equals(SRS_GEN2_RF) || equals(SRS_GEN2_WEDGE) || equals(SRS_GEN2_HID) || equals(SRS_GEN3)));	
	}	
		
	/**
	 * Returns true if the device is the Receiver Service. False otherwise
	 */
	public boolean isReceiverService()
	{
		return equals(RECEIVER_SERVICE);  	
	}

	/*
	 * Get the max number of test for this receiver
	 */
	public int getMaxNumberOfTest()
	{
		// Non-receivers get 0; CPS types and TURNING_RF get 8 and other receivers 1, e.g. GTCO_IR
		// gives 1 and a bootloader such as SRS_GEN3_BOOTLOADER also gives 1.
		int result = 0;
		if (equals(SRS_GEN2_RF) ||
			equals(SRS_GEN2_WEDGE) || 
			equals(SRS_GEN2_HID) ||
			equals(SRS_GEN3) ||
			equals(TURNING_RF) ||
			equals(CPS_IR) ||
			equals(OLD_CPS_IR)
			)
		{
			result = 8;
		}
		else if (isReceiver())
		{
			result = 1; 
		}
		
		return result;
	}


	/*
	 * Get the max number of students for this receiver
	 */
	public int getMaxNumberOfStudents()
	{
		// Non-receivers get 0; the CPS RF types listed get 4000 and every other receiver,
		// bootloaders included, gets 1000.
		int result = 0;
		if (equals(SRS_GEN2_RF) || 
			equals(SRS_GEN2_WEDGE) || 
			equals(SRS_GEN2_HID) || 
			equals(SRS_GEN3))
		{
			result = 4000; 
		}
		else if (isReceiver())
		{
			result = 1000; 
		}
		
		return result;
	}
	
	/**
	 * Get the max number of questions for this receiver
	 */	
	public int getMaxNumberOfQuestions()
	{
		// Gen2 types allow 499, gen3 and all other receivers 200, non-receivers 0.
		int result = 0;
		if (equals(SRS_GEN2_RF)     ||
			equals(SRS_GEN2_WEDGE)  ||
			equals(SRS_GEN2_HID))
		{
			result = 499; 
		}
		else if (equals(SRS_GEN3))
		{
			result = 200; 
		}
		else if (isReceiver())
		{
			result = 200; 
		}			
		return result;
	}	

	public int getMaxNumberOfCorrectAnswers()
	{
		// SRS_GEN3 is tested first, so it gets 8 even though it is also a receiver; CPS IR types
		// get 1, other receivers 10, everything else 0.
		int result = 0;
		if (equals(SRS_GEN3))
		{
			result = 8; 
		}
		else if (isCPSIR() || isOldCPSIR())
		{
			result = 1; 
		}
		else if (isReceiver())
		{
			result = 10; 
		}			
		return result;
	}

	/*
	 * Does this receiver support channel selection
	 */
	public boolean shouldShowChannel()
	{
		return isReceiver() && (equals(SRS_GEN2_RF) || 
				equals(SRS_GEN2_WEDGE) || 
				equals(SRS_GEN2_HID) || 
				equals(SRS_GEN3) ||
				equals(TURNING_RF) ||
				equals(GTCO_RF));

	}

	/*
	 * Does this receiver support numeric response
	 */
	public boolean isNumericSupported()
	{
		return isReceiver() && (equals(SRS_GEN2_RF) || 
				equals(SRS_GEN2_WEDGE) || 
				equals(SRS_GEN2_HID) || 
				equals(SRS_GEN3) || 
				equals(TURNING_RF) ||
				equals(GTCO_HSIR) || 
				equals(GTCO_RF));

	}

	/*
	 * Does this receiver support short answer response
	 */
	public boolean isShortAnswerSupported()
	{
		return (equals(SRS_GEN3) || 
				equals(TURNING_RF) ||
				equals(GTCO_RF));
	}

	/*
	 * How many characters are supported in short answer mode?
	 * This is only useful if isShortAnswerSupported returns true
	 */
	public int getNumberOfShortAnswerCharacters()
	{
		// Returns 0 for any type where isShortAnswerSupported() is false, so callers can use the
		// value alone as a limit.
		int result = 0;
		if (equals(SRS_GEN3) || 
				equals(TURNING_RF))
					result = 20;
		else if (equals(GTCO_RF))
		{
			result = 12;
		}
		return result;
	}

	/*
	 * Does this receiver support essay answer response
	 */
	public boolean isEssayAnswerSupported()
	{
		return (equals(SRS_GEN3) || equals(TURNING_RF));
	}

	/*
	 * How many characters are supported in essay answer mode?
	 */
	public int getNumberOfEssayAnswerCharacters()
	{
		int result = 0;
		if ((equals(SRS_GEN3) || equals(TURNING_RF)))
		{
			result = 140;
		}
		return result;
	}

	public boolean isSmaSupported()
	{
		return isReceiver() && (equals(SRS_GEN2_RF) || 
				equals(SRS_GEN2_WEDGE) || 
				equals(SRS_GEN2_HID) || 
				equals(SRS_GEN3) ||
				equals(TURNING_RF) ||
				equals(GTCO_RF));

	}

	
	/*
	 * Does this receiver support alphabetic response
	 */
	public boolean isAlphaSupported()
	{
		return isReceiver() && (equals(SRS_GEN2_RF) || 
				equals(SRS_GEN2_WEDGE) || 
				equals(SRS_GEN2_HID) || 
				equals(SRS_GEN3) ||
				equals(GTCO_HSIR) ||
				equals(TURNING_RF) ||
				equals(GTCO_IR) || 
				equals(GTCO_RF));

	}
	
	public boolean isHomeworkSupported()
	{
		return isReceiver() && (equals(GTCO_RF) || equals(SRS_GEN3));

	}
	
	public boolean isReportEnabled() {
		return (equals(MOBI_TEACHER) ||
				equals(MOBI_TOUCH));
	}

	public boolean isMUSessionEnabled() {
		boolean enabled = false;
		if (equals(MOBI_TOUCH))
		{
			enabled = true;
		}
		return enabled;
	}


	/*
	 * Get a generic device priority: pads 1, whiteboards 10, iPanels 20, others 0.
	 */
	public int getDevicePriority()
	{
		// Checks run in priority order: a type that is both a pad and a whiteboard would get 1,
		// though no current constant is both.
		int priority = 0;
		
		if (isPad())
		{
			priority = 1;
		}
		else if (isWhiteboard())
		{
			priority = 10;
		}
		else if (isIpanel())
		{
			priority = 20;
		}
		
		return priority;
	}

    public int getActiveThreadInterval()
    {
    	// Intervals are in whatever unit the caller's thread loop uses; 1 for all types except
    	// CORNERSTONE_MLE, which gets 10000.
    	int interval = 1;
    	if (isCornerstoneDevice()) {
    		interval = 10000;
    	}
    	return interval;
	}
    
    private boolean isCornerstoneDevice() {
    	return equals(CORNERSTONE_MLE);
    }
        
    public int getInactiveThreadInterval()
    {
    	// Mobi types and RF hubs take the active interval (1) even when inactive; everything else
    	// waits 50.
    	int interval = 50;
    	if (isMobi() || isRFCommHub())
    	{
    		interval = getActiveThreadInterval();
    	}
    	return interval;
    }
    
	public static DeviceType getDeviceType(int vendorId, int productId, int resolution)
	{

		// Any vendor or product not matched below falls through as UNKNOWN.
		DeviceType deviceType = DeviceType.UNKNOWN;

		if (VendorIds.isGtcoCalcomp(vendorId))
		{
			if (productId == 0x400)
			{
				deviceType = WHITEBOARD_MEETINGBOARD;
			}
			else if (productId == 0x401)
			{
				deviceType = WHITEBOARD_SCHOOLBOARD;
			}
			else if (productId == 0x1001)
			{
				deviceType = PAD_MEETINGPAD;
			}
			else if (productId == 0x1002)
			{
				deviceType = PAD_SCHOOLPAD;
			}
			else if (productId == 0x403 ||
					 productId == 0x406 ||
					 productId == 0x407 ||
					 productId == 0x408 ||
					 productId == 0x409)
			{
				deviceType = WHITEBOARD_DUAL_SCHOOLBOARD;
			}
			else if (productId == 0x60A)
			{
				deviceType = DeviceType.WORKSPACE_RF;
			}
			else if (productId == 0x60C)
			{
				deviceType = DeviceType.MOBI_RF;
			}
			else if (productId == 0x60E)
			{
					deviceType = DeviceType.TOUCH_HUB_RF;
			}
			else if (productId == 0x60F)
			{
		        deviceType = DeviceType.TOUCH_PLUS_HUB_RF;
			}
			else if (productId == 0x1005)
			{
				deviceType = DeviceType.MOBI_TEACHER;
			}
			else if (productId == 0x700)
			{
				deviceType = SRS_GEN3;
			}
			else if (productId == 0x701)
			{
				deviceType = SRS_GEN3_BOOTLOADER;
			}
			else if (productId == 0x702)
			{
				deviceType = SRS_GEN2_HID;
			}
			else if (productId == 0x1007)
			{
				deviceType = MOBI_TOUCH;
			}
			else if (productId == 0x40A) {
				deviceType = TOUCHBOARD;
			}
			else if (productId == 0x802) {
				deviceType = DeviceType.TOUCH_RF;
			}
			else if (productId == 0x40B) {
		        deviceType = DeviceType.TOUCHBOARD_DFU;
		    }
			else if (productId == 0x40D) {
				deviceType = DeviceType.TOUCHBOARD_PLUS_78;
			}
			else if (productId == 0x40E) {
				deviceType = DeviceType.TOUCHBOARD_PLUS_78_DFU;
			}
			else if (productId == 0x40F) {
				deviceType = DeviceType.TOUCHBOARD_PLUS_88;
			}
			else if (productId == 0x410) {
				deviceType = DeviceType.TOUCHBOARD_PLUS_88_DFU;
			}
		}
		
		// support for STMicroelectronics devices in DFU mode, used by touchboards 
		else if (VendorIds.isSTMicroelectronics(vendorId))
		{
			if (productId == 0xDF11)
			{
				deviceType = DeviceType.TOUCHBOARD_DFU;
			}	
		}

		else if ((VendorIds.isAiptek(vendorId) || VendorIds.isWallTop(vendorId)) && resolution > 0)
		{
			if (productId == 0x0010)
			{
				// Product 0x0010 is shared by two panels and split only by reported resolution:
				// above 4000 gives IPANEL_17WT, 4000 or less gives IPANEL_15APT.
				deviceType = (resolution > 4000) ? IPANEL_17WT : IPANEL_15APT;
			}
			else if (productId == 0x0051)
			{
				deviceType = IPANEL_17WT;
			}
			else if (productId == 0x0052)
			{
				deviceType = IPANEL_19WT;
			}
			else if (productId == 0x0053)
			{
				deviceType = IPANEL_22WT;
			}

		}
		else if (VendorIds.isUclogic(vendorId) && resolution > 0)
		{
			if (productId == 0x0008)
			{
				deviceType = IPANEL_15UCL;
			}
			else if (productId == 0x000D)
			{
				deviceType = IPANEL_17UCL;
			}

		}
		
		return deviceType;
	}

	/*
	 * Map a profile name to its device type by the text it contains; UNKNOWN if nothing matches.
	 */
	public static DeviceType getDeviceType(String profileName)
	{
		DeviceType result = DeviceType.UNKNOWN;

		// Null and empty names both yield UNKNOWN; any other text that matches nothing also yields
		// UNKNOWN.
		if (profileName != null && !profileName.equals("")) {
			if (profileName.contains("IW WB") || profileName.contains("IW WhiteBoard")) {
				result = DeviceType.WHITEBOARD_SCHOOLBOARD;
			} else if (profileName.contains("IW SP 400")) {
				result = DeviceType.PAD_SP400;
			} else if (profileName.contains("IW SchoolPad") || profileName.contains("36082") || profileName.contains("36083") || profileName.contains("36084")) {
				result = DeviceType.PAD_SCHOOLPAD;
			} else if (profileName.contains("IW MeetingPad") || profileName.contains("MeetingPad BT") || profileName.contains("36081")) {
				result = DeviceType.PAD_MEETINGPAD;
			} else if (profileName.contains("IW MP 400")) {
				result = DeviceType.PAD_MP400;
			} else if (profileName.contains(DeviceType.TURNING_RF.toString())) {
				result = DeviceType.TURNING_RF;
			} else if (profileName.contains(DeviceType.SRS_GEN3.toString())) {
				result = DeviceType.SRS_GEN3;
			} else if (profileName.contains(DeviceType.SRS_GEN2_RF.toString())) {
				result = DeviceType.SRS_GEN2_RF;
			} else if (profileName.contains(DeviceType.SRS_GEN2_WEDGE.toString())) {
				result = DeviceType.SRS_GEN2_WEDGE;
			} else if (profileName.contains(DeviceType.SRS_GEN2_HID.toString())) {
				result = DeviceType.SRS_GEN2_HID;
			} else if (profileName.contains(DeviceType.GTCO_IR.toString())) {
				result = DeviceType.GTCO_IR;
			} else if (profileName.contains(DeviceType.GTCO_HSIR.toString())) {
				result = DeviceType.GTCO_HSIR;
			} else if (profileName.contains(DeviceType.GTCO_RF.toString())) {
				result = DeviceType.GTCO_RF;
			} else if (profileName.contains(DeviceType.RECEIVER_SERVICE.toString())) {
				result = DeviceType.RECEIVER_SERVICE;
			} else if (profileName.contains(DeviceType.MOBI_TOUCH.toString())) {
				result = DeviceType.MOBI_TOUCH;
			} else if (profileName.contains(DeviceType.WORKSPACE_TABLET.toString())) {
				result = DeviceType.WORKSPACE_TABLET;
			} else if (profileName.contains(DeviceType.MOBI_TEACHER.toString())) {
				result = DeviceType.MOBI_TEACHER;
			} else if (profileName.contains(DeviceType.MOBI_STUDENT.toString())) {
				result = DeviceType.MOBI_STUDENT;
			} else if (profileName.contains(DeviceType.CPS_IR.toString())) {
				result = DeviceType.CPS_IR;
			} else if (profileName.contains(DeviceType.OLD_CPS_IR.toString())) {
				result = DeviceType.OLD_CPS_IR;
			}
			else if (profileName.contains(DeviceType.WHITEBOARD_DUAL_SCHOOLBOARD.toString())) {
				result = DeviceType.WHITEBOARD_DUAL_SCHOOLBOARD;
			}
		}

		return result;
	}


	/**
	 * Return device client area based on device type
	 * @param deviceType Device Type
	 * @return DeviceClientArea object
	 */
	public static DeviceClientArea getClientArea(final DeviceType deviceType)
	{
		// Types other than MobiView and Mobi teacher get the DeviceClientArea defaults; deviceType
		// must not be null.
		DeviceClientArea clientArea = new DeviceClientArea();
		if (deviceType.isMobiTouch())
		{
			clientArea.setWidth(480);
			clientArea.setHeight(202);
		}
		else if (deviceType.isMobiTeacher())
		{
			clientArea.setWidth(320);
			clientArea.setHeight(204);
		}
		return clientArea;
	}
}
