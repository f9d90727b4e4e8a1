/*
 * Parses the reply to the hub query sent before a firmware update: a size byte, three memory
 * regions with type, start and size, and a version string found by searching for "40-". parse
 * reads the regions first and then the version, and its result depends on the version alone, so
 * region values are stored even when it returns false. TouchRFDeviceIO.updateFirmware reads the
 * regions and the total through the getters after a successful parse.
 */
package zalritia.dm.connections;

import zalritia.dm.ui.Utilities;

import java.util.logging.Logger;

public class TouchRFFirmwareQueryCommandParser implements ICommandParser<Boolean, byte[]>
{
    protected static final Logger logger = Logger.getLogger(RFFirmwareQueryCommandParser.class.getName());

    public static final int TYPE_PROGRAM_MEMORY = 1;
    public static final int TYPE_EEPROM = 2;
    public static final int TYPE_CONFIG_WORDS = 3;
    public static final int TYPE_EX_FLASH = 4;
    public static final int TYPE_END_OF_TYPE_LIST = 255;
    public static final int MEM_INDEX_COUNT = 3;
    // start, size and type of each memory region reported by the device

    private String firmWareVersion;

    private String releaseNumber;

    private String releaseDate;

    private int size;

    private int[] memStart = new int[MEM_INDEX_COUNT];

    private int[] memSize = new int[MEM_INDEX_COUNT];

    private int[] memType = new int[MEM_INDEX_COUNT];

    private int totalSizeToWrite = 0;

    public int getTotalSizeToWrite() {
        return totalSizeToWrite;
    }

    public String getFirmWareVersion()
    {
        return firmWareVersion;
    }

    public int getSize() {
        return size;
    }

    public int getMemStart(int which) {
        return memStart[which];
    }

    public int getMemSize(int which) {
        return memSize[which];
    }

    public int getMemType(int which) {
        return memType[which];
    }

    @Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("size=").append(size);

		for(int i=0; i < MEM_INDEX_COUNT; i++)
		{
			sb.append(", memType").append(i).append("=").append(memType[i]);
			sb.append(", memStart").append(i).append("=").append(memStart[i]);
			sb.append(", memSize").append(i).append("=").append(memSize[i]);
		}
		sb.append(", totalSizeToWrite=").append(totalSizeToWrite);

		sb.append("\r\n").append(String.format("firmWareVersion= %s, release number= %s, release date= %s", firmWareVersion, releaseNumber, releaseDate));
		return sb.toString();
	}

    public Boolean parse(byte[] data)
    {
        boolean success = false;

        logger.config("QueryCommand:" + Utilities.byteArrayToHexString(data));

        parseRegionData(data);
        success = parseFirmwareVersion(data);

        if(success)
        {
            logger.config(toString());
        }

        return success;
    }

    /**
     * The size is at byte 2, then region i starts at byte 4 + 9i with one type byte followed by
     * two little-endian ints, start and size. Region 1, for example, has its type at byte 13,
     * start at 14 and size at 18. Each region size is added to totalSizeToWrite, and the reply
     * needs at least 31 bytes.
     */
    private boolean parseRegionData(byte[] data)
    {
        boolean success = true;
        size = (int)(data[2] & 0xff);


        for(int i=0; i < memStart.length; i++)
        {
            memType[i] = (int)(data[4+(9*i)] & 0xff); // each region takes 9 bytes
            memStart[i] = getIntegerValue(data, 5+(9*i));
            memSize[i] = getIntegerValue(data, 9+(9*i));
            totalSizeToWrite += memSize[i];
        }

        return success;
    }

    private boolean parseFirmwareVersion(byte[] data)
    {
        String revisionString;
        boolean success = false;

        // The whole buffer is decoded with the platform default charset and searched, then 25
        // bytes from the match are split on spaces into product, revision, release number and
        // optional date. For example, tokens "40-A1", "07", "3" give product "40A1" and version
        // "40A1-7", while a revision "B" gives "40A1B".
        String fullStringData = new String(data);
        // If "40-" is missing, or fewer than 25 bytes follow it, parsing returns false.
        int start = fullStringData.indexOf("40-");
        if(start < 0 || start + 25 > data.length)
        {
            return false;
        }

        String line = new String(data, start, 25);
        String[] stringToken = line.split(" ");

        if(stringToken.length >= 3 &&  stringToken[0].startsWith("40-"))
        {
            String productName = stringToken[0].replace("-", "");
            revisionString = stringToken[1];
            releaseNumber = stringToken[2];
            if(stringToken.length > 3)
            {
                releaseDate = stringToken[3];
            }
            int revInt = -1;
            try{
                revInt = Integer.parseInt(revisionString);
            }catch(NumberFormatException e){
                logger.info("An exception is thrown while converting a numeric revision to alphabet revision! It must be an alpabet revision!");
            }
            if(revInt >= 0)
            {
                firmWareVersion = String.format("%s-%d", productName, revInt);
            }
            else
            {
                firmWareVersion = String.format("%s%s", productName, revisionString);
            }
            success = true;
        }

        return success;
    }

    // little-endian 32-bit value
    private int getIntegerValue(byte[] data, int idx)
    {
        // Each step masks off the sign bits that the previous byte's shift spread upward: bytes
        // 0x80, 0x80, 0, 0 give 0x8080, not a negative value.
        int res = 0x0000_0000;

        res |= (data[idx++]);
        res = (res & 0x0000_00ff) | (data[idx++] << 8);
        res = (res & 0x0000_ffff) | (data[idx++] << 16);
        res = (res & 0x00ff_ffff) | (data[idx] << 24);

        return res;
    }

}
