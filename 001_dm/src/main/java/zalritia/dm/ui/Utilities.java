package zalritia.dm.ui;

import zalritia.dm.ApplicationProperties;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Utility class
 * 
 *
 */
public class Utilities { 
	
    // /////////////////////
    // Constants
    // /////////////////////
    
	private final static Logger logger = Logger.getLogger(Utilities.class.getName());
	
    // /////////////////////
    // Members
    // /////////////////////

    private static Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

    // /////////////////////
    // Methods
    // /////////////////////

    /**
     * Get Dimension of screen, as read when the class was loaded.
     * 
     * @return
     */
    public static Dimension getScreenDimension() {
        return screenDim;
    }

    /**
     * Get the Graphics device
     * 
     * @return
     */
    public static GraphicsDevice[] getGraphicsDevice() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    }

    /**
     * Computes the total screen bounds of all configurations of all screen devices.
     * 
     * @return
     */
    public static Rectangle getVirtualScreenDeviceBounds() {
        Rectangle result = new Rectangle();

        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        for (GraphicsDevice gd : devices) {
            GraphicsConfiguration[] configurations = gd.getConfigurations();

            for (GraphicsConfiguration config : configurations) {
                result = result.union(config.getBounds());
            }
        }
        return result;
    }

    /**
     * Returns the last screen device of type
     * GraphicsDevice.TYPE_RASTER_SCREEN, or null if there is none.
     * 
     * @return
     */
    public static GraphicsDevice getVirtualScreenDevice() {
        GraphicsDevice result = null;

        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        // Check if the display device is a raster screen
        for (GraphicsDevice gd : devices) {
            if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
                result = gd;
            }
        }
        return result;
    }

    
    /**
     * Sets the text property in any of the Jlabels.
     * @param titleBar
     * @param title
     */
    public static void updateTitleSeparator(JComponent titleBar, String title) {
        
        Component components[] = titleBar.getComponents();
        
        for (Component comp : components) {
            if (comp instanceof JLabel) {
                // Set the new title in the title header.
                ((JLabel)comp).setText(title);
            }
        }
    }
    
    /**
     * Sets the text property in any of the Jlabels.
     * @param titleBar
     * @param title
     */
    public static void updateTitleSeparator(JComponent titleBar, String title, int fontSize, Color color) {
        
        Component components[] = titleBar.getComponents();
        
        for (Component comp : components) {
            if (comp instanceof JLabel) {
                // Set the new title in the title header.
                ((JLabel)comp).setText(title);
                comp.setFont(comp.getFont().deriveFont(Font.BOLD, fontSize));
                comp.setForeground(color);
            }
        }
    }
    
    /**
     * Returns the Level that matches the level value. INFO if none match.
     * 
     * @param logLevel
     * @return
     */
    public static Level getLogLevel(int logLevel) {
        if (logLevel == Level.ALL.intValue()) {
            return Level.ALL;
        }

        if (logLevel == Level.CONFIG.intValue()) {
            return Level.CONFIG;
        }

        if (logLevel == Level.FINE.intValue()) {
            return Level.FINE;
        }

        if (logLevel == Level.FINER.intValue()) {
            return Level.FINER;
        }

        if (logLevel == Level.FINEST.intValue()) {
            return Level.FINEST;
        }

        if (logLevel == Level.INFO.intValue()) {
            return Level.INFO;
        }

        if (logLevel == Level.OFF.intValue()) {
            return Level.OFF;
        }
        
        if (logLevel == Level.SEVERE.intValue()) {
            return Level.SEVERE;
        }
        
        if (logLevel == Level.WARNING.intValue()) {
            return Level.WARNING;
        }
        // Default.
        return Level.INFO;
    }

    /**
	 * Method to scale image and return it in ImageIcon format.
	 * 
	 * @param image Buffered Image to Scale
	 * @param width width to scale to
	 * @param height height to scale to
	 * @return rescaledIcon the rescaled image
	 */
	public static ImageIcon getScaledImage(BufferedImage image, int width, int height)
	{
		ImageIcon rescaledIcon = null;
		BufferedImage imageToscale = null;
		Graphics2D g2d = null;
		
		BufferedImage originalImage = image;
		
		//if we have an image to scale
		if (originalImage != null)
		{
			imageToscale = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			g2d = imageToscale.createGraphics();
			
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							     RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			
			g2d.drawImage(originalImage, 0, 0, width, height, null);
			
			rescaledIcon = new ImageIcon(imageToscale);
			
			g2d.dispose();
		}
	
		return rescaledIcon;
	}
	
	
    /**
	 * Method to scale image and return it in ImageIcon format.
	 * 
	 * @param srcImg icon to Scale
	 * @param width width to scale to
	 * @param height height to scale to
	 * @return rescaledIcon the rescaled image
	 */
	public static ImageIcon getScaledImage(ImageIcon srcImg, int width, int height)
	{
		ImageIcon rescaledIcon = null;
		BufferedImage originalImage = null;
		BufferedImage imageToscale = null;
		Graphics2D g2d = null;
		
		//if we have an image to scale
		if (srcImg != null)
		{
			originalImage = new BufferedImage(srcImg.getIconWidth(), srcImg.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
			g2d = originalImage.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				 RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2d.drawImage(srcImg.getImage(), 0, 0, null);
			g2d.dispose();
			
			imageToscale = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			g2d = imageToscale.createGraphics();
			
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							     RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			
			g2d.drawImage(originalImage, 0, 0, width, height, null);
			
			rescaledIcon = new ImageIcon(imageToscale);
			
			g2d.dispose();
		}
	
		return rescaledIcon;
	}

	/**
	 * Reads the version numbers from the applicationProperties singleton and builds up a string from them.
	 * 
	 * @return formattedVersions
	 */
	public static String buildApplicationVersionInfo() {
		String formattedVersions = "";
		String dwsVersion = ApplicationProperties.getApplicationProperties().getWorkspaceVersion(); 
		String dmVersion = ApplicationProperties.getApplicationProperties().getDMVersion();
		String cpsVersion = ApplicationProperties.getApplicationProperties().getCPSVersion();
		String responseVersion = ApplicationProperties.getApplicationProperties().getResponseVersion();
		String flowVersion = ApplicationProperties.getApplicationProperties().getFlowVersion();
		String examViewVersion = ApplicationProperties.getApplicationProperties().getExamViewVersion();
		String newExamViewVersion = ApplicationProperties.getApplicationProperties().getNewExamViewVersion();
		String cpsPowerPointVersion = ApplicationProperties.getApplicationProperties().getCPSPPTVersion();
		String tagEditorVersion = ApplicationProperties.getApplicationProperties().getTagEditorVersion();
		
		if(dmVersion != null && !dmVersion.equals("")){
			formattedVersions += DmResourceBundle.getString("ABOUT_PAGE_INFO_DM_VERSION") + " "
			+ dmVersion + "\n";
		}
		if(dwsVersion != null && !dwsVersion.equals("")){
			formattedVersions += DmResourceBundle.getString("ABOUT_PAGE_INFO_WORKSPACE_VERSION") + " "
			+ dwsVersion + "\n";
		}
		if(cpsVersion != null && !cpsVersion.equals("") ){
			formattedVersions += DmResourceBundle.getString("ABOUT_PAGE_INFO_CPS_VERSION") + " "
			+ cpsVersion + "\n";
		}
		if (cpsPowerPointVersion != null && !cpsPowerPointVersion.equals("")) {
			formattedVersions += DmResourceBundle.getString("ABOUT_PAGE_INFO_CPS_PPT_VERSION") + " "
					+ cpsPowerPointVersion + "\n";
		}			
		if( responseVersion != null){
			if (!(responseVersion.equals("")))
				formattedVersions += DmResourceBundle.getString("ABOUT_PAGE_INFO_RESPONSE_VERSION") + " "
									+ responseVersion + "\n";
		}
		if( flowVersion != null){
			if (!(flowVersion.equals("")))
				formattedVersions += DmResourceBundle.getString("ABOUT_PAGE_INFO_FLOW_VERSION") + " "
									+ flowVersion + "\n";
		}
		if(tagEditorVersion != null && !tagEditorVersion.equals("")){
			formattedVersions += DmResourceBundle.getString("ABOUT_PAGE_INFO_TAGEDITOR_VERSION") + " "
									+ tagEditorVersion + "\n";
		}
		
		if (  examViewVersion != null){
			if ( ! examViewVersion.equals("")){
				formattedVersions += DmResourceBundle.getString("ABOUT_PAGE_INFO_EXAMVIEW_VERSION") + " "
				    + examViewVersion+"\n"; 
				
			}
		}
		
		if (  newExamViewVersion != null){
			if ( ! newExamViewVersion.equals("")){
				formattedVersions += DmResourceBundle.getString("ABOUT_PAGE_INFO_EXAMVIEW_VERSION") + " "
				    + newExamViewVersion+"\n"; 
				
			}
		}
		
			
		return formattedVersions;
	}
	
	/**
	 * Utility Routine For Mobi Display
	 * Converts 16BIT TO 24Bit RGB
	 * R 16 bit: bit11 to bit15
	 * G 16 bit: bit5 to bit10
	 * B 16 bit: bit0 to bit4
	 * 
	 * R 8bit: 0xFF0000
	 * G 8bit: 0x00FF00
	 * B 8bit: 0x0000FF
	 * 
	 * @param curPix
	 * @return
	 */
	public static int convert16BitTo24bitRGB(int curPix) {
	    curPix = curPix & 0xFFFF;
	        
	    int r = (curPix & 0xF800) >> 11;// R 5 bits 0x0000F800 0000_0000_0000_0000_1111_1000_0000_0000 
	                                    // Shift Right 11  0000_0000_0000_0000_0000_0000_0001_1111
	    
	    int g = (curPix & 0x7E0) >> 5;  // G 6 bits 0x000007E0 0000_0000_0000_0000_0000_0111_1110_0000             
	                                    // Shift Right 5   0000_0000_0000_0000_0000_0000_0011_1111
	    
	int b = (curPix & 0x1F) >> 0;   // B 5 bits 0x0000001F 0000_0000_0000_0000_0000_0000_0001_1111             
	                                    // Shift Right 0   0000_0000_0000_0000_0000_0000_0001_1111

	
	    r = (int) (r * 255.0 / 31);     // current intensity/current max * 255
	    g = (int) (g * 255.0 / 63);     // current intensity/current max * 255
	    b = (int) (b * 255.0 / 31);
	    return ((short) b |             // 0x0000_00BB 0000_0000_0000_0000_0000_0000_1111_1111
                (((short) g) << 8) |    // 0x0000_GG00 0000_0000_0000_0000_1111_1111_0000_0000
                (((short) r) << 16));   // 0x00RR_0000 0000_0000_1111_1111_0000_0000_0000_0000
	}
	
	/**
	 * Tests whether the string can be encoded as US-ASCII.
	 * 
	 * @param testStr The string to test.
	 * @return true if this string doesn't contain characters that need filtering out, false otherwise.
	 */
	public static boolean isPureASCII(String testStr) {
		boolean isASCII = true;
		
		CharsetEncoder ascii = Charset.forName("US-ASCII").newEncoder();
		
		isASCII = ascii.canEncode(testStr);
	
		return isASCII;
	}

	/**
	 * Tests whether the char can be encoded as US-ASCII,
	 * without having to create a String.
	 * 
	 * @param testChar The char to test.
	 * @return true for pure ascii, or char = \u0000. False otherwise
	 */
	public static boolean isPureASCII(char testChar) {
		boolean isASCII = true;
		
		CharsetEncoder ascii = Charset.forName("US-ASCII").newEncoder();
		
		// Null char counts as ASCII.
		isASCII = (testChar == '\u0000' ? true : ascii.canEncode(testChar));
		
		return isASCII;
	}	
	
	
	/**
	 * Returns the system Clipboard text.
	 * The returned value is trimmed (leading and trailing whitespace removed).
	 * 
	 * @return trimmed systemClipboard string
	 */
	public static String getSystemClipboardText() {
		String retVal = "";
		
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable clipboardContent = systemClipboard.getContents(null);
		
		try {
			if ((clipboardContent != null) && 
					clipboardContent.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				retVal =
					(String)clipboardContent.getTransferData(DataFlavor.stringFlavor);
				
				retVal = retVal.trim();
			}
		} catch(Exception e){
			logger.info("Unable to retrieve clipboard string: " + e.toString());
		}

		return retVal;
	}

	
	public static String byteToHexString(byte b) {
		return byteArrayToHexString(new byte[] {b});
	}
	
	public static String byteArrayToHexString(byte b[], int startIndex, int endIndex)  {
		
		return byteArrayToHexString(b).substring(startIndex*2, endIndex*2);
	}
	
	
    /**
     * Utility routine to print byte arrays as Hex strings.
     * 
     * @param a
     * @return
     */
    public static String byteArrayToHexString(byte[] a) {
        if ( (a == null) || (a.length <= 0 ) ) {
            return null;
        }

        // Create a lookup table where index is the nybble value 
        // and value is the corresponding character
        char[] lookup = { 
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
              };

        char[] hexChars = new char[a.length*2]; 

        int v; 
        int x=0;
        for ( x=0; x<a.length; x++ ) {
        	
             v = a[x] & 0xF0; // high nybble
            // shift high nybble to position of low nybble and... 
            // use it as in index into the lookup table
            //                                  v--- shift over fill high nybble with 0   
            hexChars[x*2] = lookup[(v) >>> 4]; // v = 1001 0000 => 0000 1001
            v = a[x] & 0xF; // low nybble (mask all but low nybble)
            // use value of low nybble as index into lookup table
            //    v-- mask all but low nybble
            hexChars[x*2+1] = lookup[v];
        } 
        
        return new String(hexChars);
    }
    
    
    public static int getIntValueOfByte(Byte b) {
    	  int i = 0;        
    	  i |= b & 0xFF;
    	  return i;
      }
    
	public static String charArrayToHexString(char[] a) {

		if ((a == null) || (a.length <= 0)) {
			return null;
		}
		
		// Convert the char array to a byte
		byte byteArray[] = new byte[a.length];
		
		for (int i = 0; i < a.length; i++) {
			byteArray[i] = (byte)a[i];
		}
		
		return byteArrayToHexString(byteArray);
	}
    
	
	public static String padStringRight(String s, int n) {
	     
		String result = s;
		
		if ( n > 0 ) {
	    	result = String.format("%1$-" + n + "s", s);
		}	    	
	    	
		return result;
	}
	
	/**
	 * Formats the Input Device Firmware string
	 * 
	 * String value shall have the following format:
	     * 		2 Digit - Firmware Revision
	     * 		5 digit - Engineering Item number
	     * 		optional dash, then 2 digits or a single letter
	     
* 
*       -Perform the format of the Input Device Version from "40xxxxx-yy" to "40-xxxxx yy" 
*       -Strings not matching this format are returned unchanged.
* 
	 * @param deviceRev e.g.
	 * 				
*		401234567
*		4012345-67
*		4012345a
	 * @return Formatted string i.e: 
*		40-12345 67
	 */
	public static String formatInputDeviceFirmwareString(String deviceRev) {
		
		String formattedName = "";
		
		// regex pattern for format of launcher version
		// starting with a literal '40' followed by 5 numeric digits, followed by dash '-' (optional) followed by either two numeric digits or a single letter
		// of either case
		String pattern = "40[0-9]{5}\\-?([0-9]{2}|[a-zA-Z])";
		String origName = "";
		String part1 = "";
		String part2 = "";
		String cleanRev = "";
		String finalVersion = "";
		
    	if ( deviceRev != null ) {
    		
    		if ( deviceRev.matches( pattern )) {
    			
    			// part 1 is the first 7 characters, with a dash inserted after the first 2
    			part1 = deviceRev.substring(0, 2) + '-' + deviceRev.substring(2, 7);
    			// get the rest of the strings
    			part2 = deviceRev.substring(7); // starts from index 7 to end of line
    			// strip the dash out if any
    			part2 = part2.replace("-", "");	
    			
    			// version shall have an space between part1 and part 2
    			finalVersion = "%s %s";
    			
    			// finally format it all
    			formattedName = String.format(finalVersion, part1, part2);
    		}
    		else {
    			// return the same string back to the original
    			formattedName = deviceRev;
    		}
    	}

    	return formattedName;
	}

	public static byte[] copyOf(byte[] original, int newLength) {
        byte[] duplicate = new byte[newLength];
        System.arraycopy(original, 0, duplicate, 0, Math.min(original.length,
                newLength));
        return duplicate;
    }

	
    public static void printEnvironment()
    {
        Map<String, String> env = System.getenv();

        final StringBuilder buf = new StringBuilder();
        for (String envName : env.keySet()) {
            buf.append(envName + " = " + env.get(envName) + "\n");
        }

        final String envStr = buf.toString();
        logger.info("printEnvironment(): Native Environment Key=Value \n" + envStr);

    }
    
	/**
	 * Bluetooth is allowed if not running on Mac OS, or if OSdetection reports Mac OS 10.6.
	 * @return True if not mac, or OSdetection.isMacOS_10_6()
	 */
	public static boolean isBluetoothAllowed() {
		return ((!OSdetection.isMacOS()) || (OSdetection.isMacOS_10_6()));
	}	
	
	
}
