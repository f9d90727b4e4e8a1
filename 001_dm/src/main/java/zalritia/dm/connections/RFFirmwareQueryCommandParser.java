/*
 * Decodes the hub's reply to a firmware query. parse first reads a size byte and three
 * fixed-layout memory region records into per-instance arrays. It then searches the same bytes as
 * text for a "40-" version field and builds a compact version string from it. The getters return
 * what the last parse stored, and totalSizeToWrite adds up every region size read. Only the
 * success of the version step is returned, so region data is stored even when parse yields false.
 */
package zalritia.dm.connections;

import zalritia.dm.ui.Utilities;

import java.util.logging.Logger;

/**
 * The firmware version and memory blocks region info from query command response
 *
 */
public class RFFirmwareQueryCommandParser implements ICommandParser<Boolean, byte[]>{
	protected static final Logger logger = Logger.getLogger(RFFirmwareQueryCommandParser.class.getName());
	
	public static final int TYPE_PROGRAM_MEMORY = 0x01;
	public static final int TYPE_EEPROM         = 0x02;
	public static final int TYPE_CONFIG_WORDS   = 0x03;
	
	public static final int TYPE_EX_FLASH = 0x04;
	public static final int TYPE_END_OF_TYPE_LIST = 0xFF;
	
	/**
	 * Fixed number of region records read from each reply; getMemStart, getMemSize and getMemType
	 * accept indexes 0 to 2 only.
	 */
	public static final int MEM_INDEX_COUNT = 3;
	private String firmWareVersion;
	private int size;
	private int[]memStart = new int[MEM_INDEX_COUNT];
	private int[]memSize = new int[MEM_INDEX_COUNT];
	private int[]memType = new int[MEM_INDEX_COUNT]; 
	
	// sum of the sizes of all memory regions
	private int totalSizeToWrite=0;
	
	public int getTotalSizeToWrite() {
		return totalSizeToWrite;
	}
	
	public String getFirmWareVersion() {
		return firmWareVersion;
	}
	public int getSize() {
		return size;
	}
	public int getMemStart(int index) {
		return memStart[index];
	}
	public int getMemSize(int index) {
		return memSize[index];
	}
	public int getMemType(int index) {
		return memType[index];
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("size=").append(size);
		for (int i=0; i < MEM_INDEX_COUNT; i++) {
			sb.append(", memType").append(i).append("=").append(memType[i]);
			sb.append(", memStart").append(i).append("=").append(memStart[i]);
			sb.append(", memSize").append(i).append("=").append(memSize[i]);			
		}
		
		sb.append(", totalSizeToWrite=").append(totalSizeToWrite);
		
		sb.append(", firmWareVersion=").append(firmWareVersion);
		return sb.toString();
	}
	
	@Override
	public Boolean parse(byte[] input) {
		logger.config("QueryCommand:" + Utilities.byteArrayToHexString(input));
		parseRegionData(input);
		
		boolean isVersionParsed = parseFirmwareVersion(input);
		
		if (isVersionParsed) {
			logger.config(toString());
		}
		
		return Boolean.valueOf(isVersionParsed);
	}

	/**
	 * Reads the size byte at index 2 and, starting at index 4, the memory regions,
	 * each 9 bytes long: type (1 byte), start (4 bytes, LSB first), size (4 bytes, LSB first).
	 */
	private boolean parseRegionData(byte[] data) {
		boolean ok = true;
		// Region records occupy bytes 4 to 30, so input shorter than 31 bytes throws before the
		// version search runs.
		size = data[2]&0xFF;
		for (int i=0; i < memStart.length; i++) {
			memType[i] =  data[4 + 9*i]&0xFF;
			memStart[i] = getIntegerValue(data, 4 + 9*i+1);
			memSize[i] = getIntegerValue(data, 4 + 9*i+5);
			// The total is only ever added to, never reset, so it sums the sizes from every parse
			// made on this instance.
			totalSizeToWrite += memSize[i];
		}
		return ok;
	}
	
	private boolean parseFirmwareVersion(byte[] data){
		boolean ok = false;
		
		// If "40-" is absent, pos is -1 and the version is not parsed; the same holds when fewer
		// than 19 bytes follow the match.
		int pos = new String(data).indexOf("40-");
		if (pos < 0 || data.length - pos < 19) {
			return ok;
		}
		// The 19-byte window is split on single spaces and needs at least three tokens. For
		// example, a window starting "40-123 5 X" gives model "40123" and numeric revision 5,
		// stored as "40123-5"; with revision "B" the result is "40123B".
		String ver = new String(data, pos, 19).trim();
		String temp[] = ver.split(" ");
		if(temp.length >= 3 && temp[0].startsWith("40-")){
			String modelNumber = temp[0].replace("-", "");
			String revision = temp[1];
			int rev=-1;
			try{
				rev = Integer.parseInt(revision);
			}catch(NumberFormatException e){
				logger.info("An exception is thrown while converting a numeric revision to alphabet revision! It must be an alpabet revision!");
			}
			if(rev >=0){
				firmWareVersion = String.format("%s-%d", modelNumber, rev);
			}else{
				firmWareVersion = String.format("%s%s", modelNumber, revision);
			}
			ok = true;
		}
		return ok;
	}
	
	// reads a 32-bit little-endian value
	private int getIntegerValue(byte[] input, int offset) {
		// Example: bytes 00 10 00 00 give 0x1000 = 4096; a last byte of 0x80 or more makes the
		// result negative.
		int i = 0;
		i = (int)input[offset++]&0x000000FF;
		i |= (int)((input[offset++]<<8)&0x0000FF00);
		i |= (int)((input[offset++]<<16)&0x00FF0000);
		i |= ((int)(input[offset]<<24)&0xFF000000);
		logger.config("returnValue=" + i);
		return i;
	}

}
