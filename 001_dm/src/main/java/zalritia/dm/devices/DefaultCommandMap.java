/*
 * Base soft-key map: it starts as a copy of a device kind's defaults, and that copy is what gets
 * edited and saved. Its keys stay in insertion order, which sets the display order of the
 * programmable keys and the order in which Workspace ids are handed out.
 */
package zalritia.dm.devices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementMap;

/**
 * Command map that starts from a device kind's default soft keys; the user's map is what gets saved.
 */
public abstract class DefaultCommandMap implements ICommandMap
{
    @ElementMap(required = false, entry = "command", keyType = Integer.class, valueType = IDeviceCommand.class)
    private Map<Integer, IDeviceCommand> userCommandMap;

    protected DefaultCommandMap(Map<Integer, IDeviceCommand> defaults)
    {
        // The LinkedHashMap copy keeps the key order of the defaults, and edits to it leave the
        // caller's defaults map unchanged.
        userCommandMap = new LinkedHashMap<Integer, IDeviceCommand>(defaults);
    }

    public Map<Integer, IDeviceCommand> getCommandMap()
    {
        // Returns the live map, so changes the caller makes are the ones that get saved.
        return userCommandMap;
    }

    public Map<Integer, IDeviceCommand> getNonHijackableCommandMap()
    {
        return new HashMap<Integer, IDeviceCommand>();
    }

    public List<Integer> getProgrammableKeys()
    {
        return new ArrayList<Integer>(userCommandMap.keySet());
    }

    public boolean updateDefaultFavoritesCommangMap()
    {
        return false;
    }

    public void updateWorkspaceCommandMap(int[] ids)
    {
        int i = 0;
        for (Map.Entry<Integer, IDeviceCommand> entry : userCommandMap.entrySet()) {
            // Ids go only to Workspace commands, in map order. For example, with ids {5, 7} and
            // Workspace commands at keys 1 and 3 but not at key 2, key 1 gets 5 and key 3 gets 7.
            // Extra ids are ignored, and Workspace keys beyond the ids keep their commands.
            if (i < ids.length && entry.getValue() instanceof WorkspaceCommand) {
                entry.setValue(WorkspaceCommand.getCommand(ids[i++]));
            }
        }
    }

    /**
     * Defaults for keys 1, 2, ... in the order given.
     */
    protected static Map<Integer, IDeviceCommand> keys(IDeviceCommand... commands)
    {
        Map<Integer, IDeviceCommand> map = new LinkedHashMap<Integer, IDeviceCommand>();
        for (int i = 0; i < commands.length; i++) {
            // Keys are numbered from 1, not 0.
            map.put(i + 1, commands[i]);
        }
        return map;
    }
}
