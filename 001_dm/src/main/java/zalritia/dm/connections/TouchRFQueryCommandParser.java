/*
 * Parses the reply to the hub query sent by TouchRFDeviceIO.initializeDevice into a version
 * string, release number and optional release date. It reads the version text at a fixed offset
 * rather than searching for it as the firmware query parser does.
 */
package zalritia.dm.connections;

import java.util.logging.Logger;

public class TouchRFQueryCommandParser implements ICommandParser<Boolean, byte[]>
{
    protected static final Logger logger = Logger.getLogger(TouchRFQueryCommandParser.class.getName());

    private String firmWareVersion;
    private String releaseNumber;
    private String releaseDate;

    public TouchRFQueryCommandParser(){

    }

    public String getFirmWareVersion()
    {
        return firmWareVersion;
    }

    public String getReleaseNumber()
    {
        return releaseNumber;
    }

    public String getReleaseDate()
    {
        return releaseDate;
    }

    /**
     * Takes 25 bytes starting at byte 32, so data must hold at least 57 bytes or the String
     * constructor throws. The text is split on spaces and formatted as in the firmware query
     * parser, so "40-A1 07 3" becomes "40A1-7". Unless there are at least three tokens and the
     * first starts with "40-", it returns false and leaves every field untouched.
     */
    @Override
    public Boolean parse(byte[] data)
    {
        boolean success = false;

        String line = new String(data, 32, 25);
        String[] stringToken = line.split(" ");

        if(stringToken.length >= 3 &&  stringToken[0].startsWith("40-"))
        {
            String productName = stringToken[0].replace("-", "");
            String revisionString = stringToken[1];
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
}
