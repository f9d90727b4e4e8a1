package zalritia.dm.mobireports;

import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Base for paged report screens sent to a handheld display; subclasses supply the page size, the
 * collection size and the byte protocol for each screen.
 */
public abstract class MobiReport implements IMobiReport
{
    Logger logger = Logger.getLogger(MobiReport.class.getName());
    public static volatile int WRITE_DELAY_MS = 10;
    public static volatile byte FG_COLOR = (byte) 0xFF;
    public static volatile byte BG_COLOR = (byte) 0x00;
    public static volatile byte TOUCH_OFFSET = 0x55;
    public static volatile byte KWIK_OFFSET = 0;
    /**
     * The generator picks touch or standard report classes by comparing this against TOUCH_OFFSET,
     * so changing either value at runtime switches which report types are created.
     */
    public static volatile byte OFFSET = KWIK_OFFSET; // default value
    public static volatile byte LIGHTWAVE_CHARACTER_SIZE_IN_PIXEL_WHEN_COL_IS_26 = 13;

    // The pointer to the current set of students shown in the current page.
    protected int currentItemNumber = 0;
    // The lock to protect this resource from being set and read at the same time.
    protected final ReentrantLock lock = new ReentrantLock();
    protected List<byte[]> screenLines = new ArrayList<byte[]>(20);

    protected IMobiReportData data = null;

    public void nextPage()
    {
        lock.lock();
        try
        {
            logger.info("Preparing next page");
            // With an empty collection this is -1, so the check below fails and the page never
            // advances.
            int lastItemNumber = getCollectionSize() - 1;
            // Only advances when the next page would start on an existing item; for 17 items and 6
            // per page the start goes 0, 6, 12 and then stays at 12.
            if (currentItemNumber + getItemsPerPage() <= lastItemNumber)
            {
                currentItemNumber += getItemsPerPage();
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public void previousPage()
    {
        lock.lock();
        try
        {
            logger.info("Preparing previous page");
            // Never moves below zero, so from a start of 3 with 6 per page nothing changes.
            if (currentItemNumber - getItemsPerPage() >= 0)
            {
                currentItemNumber -= getItemsPerPage();
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public abstract int getItemsPerPage();

    public abstract int getCollectionSize();

    /**
     * If the list we have to display gets shorter, and the current item number points behind the end of that list,
     * then this function will set the current item number back to something sensible, i.e. so that the screen is still filled.
     *
     * @param list The list we have to work with
     * @return hopefully a valid, possibly corrected, value for currentItemNumber
     */
    protected int validateCurrentItemNumber(List list)
    {
        // Works on a copy and returns the result; the field itself is left for the caller to
        // assign.
        int myCurrentItemNumber = currentItemNumber;
        int lastItemNumber = list.size() - 1;
        if (myCurrentItemNumber > lastItemNumber)
        {
            int overCount = myCurrentItemNumber - lastItemNumber;
            // getItemsPerPage() must not return zero here, or the division throws
            // ArithmeticException.
            int remainder = overCount % getItemsPerPage();
            int pagesBack = overCount / getItemsPerPage();
            if (remainder > 0)
            {
                pagesBack++;
            }
            // Steps back whole pages so the start stays on a page boundary, e.g. start 12, 8 items
            // (last index 7), 6 per page: overCount 5, one page back, new start 6.
            myCurrentItemNumber -= (pagesBack * getItemsPerPage());
            // An empty list gives lastItemNumber -1 and can push the start below zero, so it is
            // pinned to 0.
            if (myCurrentItemNumber < 0)
            {
                myCurrentItemNumber = 0;
            }        
        }
        return myCurrentItemNumber;
    }

    public void setData(IMobiReportData data)
    {
        setData(data, false);
    }

    /**
     * Rebuilds the screen lines from data; a new screen (the constructors build one) starts with
     * the lines of initializeScreen.
     */
    protected void setData(IMobiReportData data, boolean newScreen)
    {
        lock.lock();
        try
        {
            this.data = data;
            // Lines from the previous data set are dropped before regenerating, and all of this
            // runs under the lock so paging never sees half-built screen lines.
            screenLines.clear();
            if (newScreen)
            {
                initializeScreen();
            }
            // processData must run first because generateMobiScreenData builds its lines from what
            // processData selected.
            processData();
            generateMobiScreenData();
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Returns the queued lines packed for sending and then empties the queue, so a second call
     * before the next rebuild sends nothing new.
     */
    public List<byte[]> getCurrentScreen()
    {
        lock.lock();
        try
        {
            List<byte[]> copy = optimizeLineData(screenLines);
            screenLines.clear();
            return copy;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Queues the lines a new screen starts with: the screen header, then the fixed labels.
     */
    protected abstract void initializeScreen();

    /**
     * This method processes the data depending on the screen type. This means, for example,
     * that if it is student responses, it will set which students will be displayed.
     */
    protected abstract void processData();

    /**
     * This method generates the appropriate protocol for this message display, adapted
     * depending on the screen type.
     */
    protected abstract void generateMobiScreenData();

    protected byte[] getLineInformation(byte[] lineHeader, byte[] lineBody)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Add the line header first (including the positon data):
        for (byte b : lineHeader)
        {
            baos.write(b);
        }

        // Add the line data next:
        for (byte b : lineBody)
        {
            baos.write(b);
        }

        return baos.toByteArray();
    }

    protected byte[] getLineInformation(byte[] lineHeader, List<byte[]> bodyList)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Add the line header first (including the positon data):
        for (byte b : lineHeader)
        {
            baos.write(b);
        }

        // Add the line body next
        for (byte[] body : bodyList)
        {
            // Add the line data next:
            for (byte b : body)
            {
                baos.write(b);
            }
        }

        return baos.toByteArray();
    }

    /**
     * Packs the pieces into 32-byte arrays in order; small pieces share an array, larger ones are
     * split into full 32-byte chunks.
     */
    public List<byte[]> optimizeLineData(List<byte[]> oneLineList)
    {
        // This method is supposed to take all bytes arrays in a list and
        // put them in 32 byte arrays in order for the final byte array
        // to fit through the pipeline.
        List<byte[]> finalList = new ArrayList<byte[]>(10);
        List<byte[]> oneLine = new ArrayList<byte[]>(10);
        int oneLineSize = 0;

        Iterator<byte[]> it = oneLineList.iterator();
        while (it.hasNext())
        {
            byte[] bytes = it.next();

            // An array of exactly 32 bytes does not take this branch; it goes to the else branch
            // below and fills one packed array by itself.
            if (bytes.length > 32)
            {
                // See if we have a one line byte array that was build before this byte array. If yes, optimize it,
                // put it in the final list, and start over:
                if (oneLine.size() > 0)
                {
                    byte[] lineBytes = optimizeOneLine(oneLine, oneLineSize);
                    finalList.add(lineBytes);
                    oneLine.clear();
                }
                // Chop it up into 32 segments and add each one of those to the final structure:
                int remainingBytesToProcess = bytes.length;
                int offset = 0;

                // Strict comparison keeps an exact multiple of 32 as a final 32-byte remainder,
                // e.g. 64 bytes gives one chunk here and a 32-byte remainder below.
                while (remainingBytesToProcess > 32)
                {
                    byte[] newbyte = new byte[32];
                    System.arraycopy(bytes, offset, newbyte, 0, 32);
                    finalList.add(newbyte);
                    remainingBytesToProcess -= 32;
                    offset += 32;
                }
                // Add the ultimate remainder:
                oneLineSize = remainingBytesToProcess;
                byte[] newbyte = new byte[oneLineSize];
                System.arraycopy(bytes, offset, newbyte, 0, oneLineSize);
                oneLine.add(newbyte);
            }
            else if (bytes.length + oneLineSize < 32)
            {
                // This byte array fits in the current oneLine byte array structure
                oneLine.add(bytes);
                oneLineSize += bytes.length;
            }
            else
            {
                // This byte array does not fit, so create the 32 byte array around our oneLine list,
                // and add it to the final list:
                byte[] lineBytes = optimizeOneLine(oneLine, oneLineSize);
                finalList.add(lineBytes);
                oneLine.clear();
                oneLine.add(bytes);
                oneLineSize = bytes.length;
            }
        }
        // If something final is in oneLine so far, pack it as well and add it to finalList:
        if (!oneLine.isEmpty())
        {
            byte[] lineBytes = optimizeOneLine(oneLine, oneLineSize);
            finalList.add(lineBytes);
        }
        return finalList;
    }

    /**
     * Always returns a full 32-byte array; unused tail bytes stay zero, and oneLineSize is not
     * read.
     */
    public byte[] optimizeOneLine(List<byte[]> oneLine, int oneLineSize)
    {
        int currentLineSize = 0;
        byte[] optimizedBytes = new byte[32];
        Iterator<byte[]> lineIterator = oneLine.iterator();
        while (lineIterator.hasNext())
        {
            byte[] lineBytes = lineIterator.next();
            // Make sure we cannot go over 32 in a line:
            if (currentLineSize + lineBytes.length > optimizedBytes.length)
            {
                // Shouldn't happen, just a safeguard.
                break;
            }
            else
            {
                System.arraycopy(lineBytes, 0, optimizedBytes, currentLineSize, lineBytes.length);
                currentLineSize += lineBytes.length;
            }
        }
        return optimizedBytes;
    }

    public boolean isDelayedWrite()
    {
        return DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.MOBI_REPORT_WRITE_DELAY);
    }

    /**
     * @return the write delay in milliseconds
     */
    public int getWriteDelayMS()
    {
        return WRITE_DELAY_MS;
    }

    protected byte[] getEncodedBytes(String s, String encodingType)
    {
        byte[] returnBytes = null;
        try
        {
            returnBytes = s.getBytes(encodingType);
        }
        catch (UnsupportedEncodingException e)
        {
            // Fall back to the platform default encoding:
            logger.warning(String.format("Could not create %s byte array. ", encodingType) + e);
            returnBytes = s.getBytes();
        }
        return returnBytes;
    }

    public static byte getMsb(int xOffset)
    {
        int andValue = 0xFF00;
        // High byte of the low 16 bits, e.g. 600 (0x0258) gives 0x02; bits above 16 are dropped.
        return (byte) ((xOffset & andValue) >> 8);
    }

    public static byte getLsb(int xOffset)
    {
        int andValue = 0x00FF;
        // Low byte, e.g. 600 gives 0x58.
        return (byte) (xOffset & andValue);
    }

    protected ArrayList<byte[]> getLightwaveFooterData()
    {
        ArrayList<byte[]> lightWaveData = new ArrayList<byte[]>();
        int xOffset;

        // Font selection command:
        byte[] setLightWaveFontSizeTo6x12 =
                {
                        (byte)0x80,
                        (byte)0x1A,
                        (byte)0x0C
                };
        lightWaveData.add(setLightWaveFontSizeTo6x12);

        // Add the Lightwave footer line, centered on a 480 pixel wide line:
        String lightWaveFooterString = getLighwaveFooterString();
        // Width uses the untrimmed length, so trailing spaces still count toward centering.
        int registerLength = (lightWaveFooterString.length() * LIGHTWAVE_CHARACTER_SIZE_IN_PIXEL_WHEN_COL_IS_26);
        String lightWaveTrimmedString = StringUtils.stripEnd(lightWaveFooterString, " ");
        // Centers on 480 pixels, e.g. 10 characters at 13 px is 130 px, so xOffset is 175; text
        // wider than 480 gives a negative offset.
        xOffset = (480 - registerLength) / 2;

        byte[] screenBytes =
                {
                        (byte)0x84,
                        getMsb(xOffset),
                        getLsb(xOffset),
                        (byte)getTotalY()
                };
        byte[] stringBytes = getEncodedBytes(lightWaveTrimmedString, "UTF-8");
        lightWaveData.add(getLineInformation(screenBytes, stringBytes));

        return lightWaveData;
    }

    /**
     * This method is meant to be overridden if needed.
     *
     * @return The class's Lightwave footer text
     */
    protected String getLighwaveFooterString()
    {
        return "";
    }


    /**
     * This method is meant to be overridden if needed.
     *
     * @return The class's total Y value for the display.
     */
    public int getTotalY()
    {
        return 0;
    }
}
