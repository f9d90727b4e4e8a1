package zalritia.dm.devices;

import zalritia.dm.deviceapi.xml.DeviceManagerAPICommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Mobi KWIK's report keys: they ask the client for the next report or page. They are fixed and
 * keep working while the device is hijacked.
 */
public class MobiKWIKCommandMap extends DefaultCommandMap
{
    /**
     * Shared by all instances; DefaultCommandMap copies it, so no instance changes it.
     */
    private static final Map<Integer, IDeviceCommand> defaultCommandMap = new LinkedHashMap<Integer, IDeviceCommand>();

    static {
        defaultCommandMap.put(0xC3, DeviceManagerAPICommand.nextMobiReportCommand);
        defaultCommandMap.put(0xF0, DeviceManagerAPICommand.previousMobiPageCommand);
        defaultCommandMap.put(0xF1, DeviceManagerAPICommand.nextMobiPageCommand);
    }

    public MobiKWIKCommandMap()
    {
        super(defaultCommandMap);
    }

    @Override
    public Map<Integer, IDeviceCommand> getNonHijackableCommandMap()
    {
        // The whole map stays with the device while it is hijacked.
        return getCommandMap();
    }

    @Override
    public List<Integer> getProgrammableKeys()
    {
        // Empty, so the user can reassign none of these keys.
        return new ArrayList<Integer>();
    }
}
