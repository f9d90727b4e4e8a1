package zalritia.dm.devices;

import java.util.List;
import java.util.Map;

/**
 * The commands a device runs for its soft keys, keyed by soft key index.
 */
public interface ICommandMap
{
    /**
     * DefaultCommandMap returns its live map here, so edits through it change what is saved.
     */
    public Map<Integer, IDeviceCommand> getCommandMap();

    /**
     * Commands that stay with the device while it is hijacked.
     */
    public Map<Integer, IDeviceCommand> getNonHijackableCommandMap();

    /**
     * The keys the user may assign, in display order.
     */
    public List<Integer> getProgrammableKeys();

    /**
     * Replaces unchanged old default favorites with the current defaults; true if any changed.
     */
    public boolean updateDefaultFavoritesCommangMap();

    /**
     * Sets the Workspace tool keys, in map order, to the commands with these Workspace ids.
     */
    public void updateWorkspaceCommandMap(int[] ids);
}
