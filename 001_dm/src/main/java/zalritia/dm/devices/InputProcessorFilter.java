package zalritia.dm.devices;

import java.util.logging.Logger;

/**
 * Thins out pen moves: of every 10 messages it passes as many as the preferences' index (1 to 10),
 * spread evenly; 10 passes all.
 */
public class InputProcessorFilter
{
    private static final Logger logger = Logger.getLogger(InputProcessorFilter.class.getName());
    private static final int STEPS = 10;
    /**
     * One rate for all filters, volatile as it is set on another thread than the one filtering.
     */
    private static volatile int ppsProcessedIndex = STEPS;

    private String name = "";
    /**
     * Per filter; with index 3 it runs 3, 6, 9, 12 (pass, 2), 5, 8, 11 (pass, 1), 4, 7, 10 (pass,
     * 0): 3 of 10 pass.
     */
    private int accumulator = 0;

    public static void setPpsProcessedIndex(int index)
    {
        // Not range-checked; 0 drops every message.
        ppsProcessedIndex = index;
        logger.config("Pen messages processed per " + STEPS + ": " + index);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * True when this message is to be dropped.
     */
    public boolean isFiltered()
    {
        accumulator += ppsProcessedIndex;
        if (accumulator >= STEPS) {
            accumulator -= STEPS;
            return false;
        }
        logger.finest("Filtered message of " + name);
        return true;
    }
}
