package zalritia.dm.mobireports;

import java.util.List;

/**
 * Class: IMobiReport
 * The Interface used for all reports for the category.
 *
 */
public interface IMobiReport {
	/*
	 * The max message size used for a data message.
	 */
	public static final int MAX_MSG_SIZE = 32;
	
	/* Single byte ASCII codes used for mobi reports */
	public static final byte ACK = (byte) 0x06;
	/**
	 * BELL through CARRIAGE_RETURN keep their standard ASCII control values, so a line can mix
	 * them with plain text bytes.
	 */
	public static final byte BELL = (byte) 0x07;
	public static final byte BACKSPACE = (byte) 0x08;
	public static final byte TAB = (byte) 0x09;
	public static final byte LINE_FEED = (byte) 0x0A;
	public static final byte VERT_TAB = (byte) 0x0B;
	public static final byte FORM_FEED = (byte) 0x0C;
	public static final byte CARRIAGE_RETURN = (byte) 0x0D;
	/**
	 * INVERT_FOREGROUND and the two logo codes are single-byte codes like the ones above, with no
	 * operand bytes after them.
	 */
	public static final byte INVERT_FOREGROUND = (byte) 0x0E;
	public static final byte NAK = (byte) 0x15;
	public static final byte EI_LOGO = (byte) 0x1E;
	public static final byte CUSTOM_LOGO = (byte) 0x1F;	
	
	/* Two byte ASCII control codes used for mobi reports */
	public static final byte COLUMN_ROW = (byte) 0x80;	
	/**
	 * Two-byte codes: this lead byte is followed by one operand byte.
	 */
	public static final byte FORGROUND_BACKGROUND = (byte) 0x81;
	
	/* Triple byte ASCII control codes used for mobi reports */
	public static final byte HBAR = (byte) 0x82;
	/**
	 * Three-byte codes: each lead byte here is followed by two operand bytes.
	 */
	public static final byte HBAR2 = (byte) 0x83;
	public static final byte MOVE_TO_X_Y = (byte) 0x84;
	public static final byte BOX_WIDTH_LENGTH = (byte) 0x85;
	public static final byte FILLED_BOX_WIDTH_LENGTH = (byte) 0x86;
	public static final byte VBAR = (byte) 0x87;
	
	/* Single byte standard ASCII used for mobi reports */
	public static final byte SPACE = (byte) 0x20;

	/* Single byte color values for colors and greyscale. */
	public static final byte BLACK 	= (byte)0x00;
	/**
	 * Color bytes appear to pack red, green and blue into one byte; the grays are equal steps, for
	 * example 0x49, 0x92, 0xDB.
	 */
	public static final byte WHITE	= (byte)0xFF;	
	public static final byte LIGHT_GRAY	= (byte)0xDB;	
	public static final byte GRAY 	= (byte)0x92;
	public static final byte DARK_GRAY = (byte)0x49;
	public static final byte RED = (byte)0xE0;	
	public static final byte GREEN = (byte)0x1C;
	public static final byte BLUE = (byte)0x03;
	public static final byte YELLOW = (byte)0xFC;
	public static final byte CYAN = (byte)0x1F;
	public static final byte MAGENTA = (byte)0xE3;
	
	/* maximum X passed by Service, must resize incoming x's to this max */
	public static final int MAXX = 320;
	
	/* maximum Y passed by Service*/
	public static final byte MAXY = (byte) 0xF0;
	
	/* Nullify byte create more user-readable code */
	public static final byte NULL = (byte) 0x00;
	
	/* Lightwave Screen Size, FYI*/
	public static final int LIGHTWAVE_SCREEN_WIDTH = 480;
	
	/**
	 * Function: nextPage(). advances the internal report to the next screen
	 */
	public void nextPage();
	
	/**
	 * Function: previousPage(). moves the internal report back to the previous screen
	 */
	public void previousPage();
	
	/**
	 * Function: setData(). add set the new data fed to custom generators.
	 */
	public void setData(IMobiReportData data);
	
	/**
	 * Function: getCurrentScreen . Expect each line to be UTF-8 byte array
	 */
	public List<byte[]> getCurrentScreen();	
	
	/**
	 * Function: getReportType. Used to efficiently compare the given report
	 */
	public MobiReportType getReportType();
	
	/**
	 * Function: optimizeLineData(). Prepares line data to be sent to KwikServiceManager
	 * to communicate with mobi device
	 */
	public List<byte[]> optimizeLineData(List<byte[]> lineData);
	
	/**
	 * Convenience method holding the common code for optimizing one line.
	 * @param list the line data
	 * @param lineNo the line number
	 * @return the optimized line
	 */
	public byte[] optimizeOneLine(List<byte[]> list, int lineNo);
	
	/**
	 * Checks to see if the writes should be delayed or not.
	 * @return true, if writes should be delayed
	 */
	public boolean isDelayedWrite();
	
	/**
	 * Gets the number of ms to write delay.
	 * @return the write delay in ms
	 */
	public int getWriteDelayMS();
	
}
