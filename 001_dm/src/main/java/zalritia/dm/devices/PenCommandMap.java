package zalritia.dm.devices;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The commands of the pen's side buttons, shared by all pens and set in the preferences.
 */
public class PenCommandMap extends DefaultCommandMap
{
    /**
     * One map shared by every pen, so a preference change applies to all pens.
     */
    private static final PenCommandMap instance;

    static {
        Map<Integer, IDeviceCommand> defaults = new LinkedHashMap<Integer, IDeviceCommand>();
        // Keys are button bit values, as PenEventHandler looks them up; the tip has no entry.
        defaults.put(PenButton.LOWER.getValue(), MouseCommand.rightClick);
        defaults.put(PenButton.UPPER.getValue(), MouseCommand.doubleClick);
        instance = new PenCommandMap(defaults);
    }

    private PenCommandMap(Map<Integer, IDeviceCommand> defaults)
    {
        super(defaults);
    }

    public static PenCommandMap getInstance()
    {
        return instance;
    }
}
