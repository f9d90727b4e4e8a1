/*
 * Holds the button-number-to-command table for a Mobi Touch: a static default table built once,
 * and a per-instance user table that starts as a copy of it and can be mapped to XML through
 * Simple XML's ElementMap annotation. getCommandMap serves the user table, falling back to the
 * default table when the user table is null. The two update methods rewrite user entries in place:
 * one restores favorite links, the other swaps in workspace commands by id.
 */
package zalritia.dm.devices;

import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementMap;

/**
 * The user table is copied from defaultCommandMap when an instance is constructed. Static
 * initialization has already filled the default table by then, so a new instance starts with all
 * 34 entries.
 */
public class MobiTouchCommandMap implements ICommandMap
{
    /** Custom User based Command Map Entries **/
    @ElementMap(required=false, entry="command", keyType=Integer.class, valueType=IDeviceCommand.class)
    private Map<Integer, IDeviceCommand> userCommandMap = new LinkedHashMap<Integer, IDeviceCommand>(defaultCommandMap);

    /**
     * Keys 11 to 28 hold the 18 workspace tool commands, and keys 201 to 216 hold the favorite
     * link slots. The insertion order is kept, so iteration follows the order of the puts below.
     */
    public static final Map<Integer, IDeviceCommand> defaultCommandMap = new LinkedHashMap<Integer, IDeviceCommand>(18);
	/**
	 * These are the favorites for keys 201 to 206 that updateDefaultFavoritesCommangMap treats as
	 * replaceable. A user entry equal to one of them is swapped for the defaultCommandMap entry
	 * with the same key.
	 */
	public static final Map<Integer, IDeviceCommand> originalFavorites;
	
	static {
    	defaultCommandMap.put(11, 			WorkspaceCommand.mouseModeCommand);
		defaultCommandMap.put(12, 			WorkspaceCommand.pen1Command);
		defaultCommandMap.put(13, 			WorkspaceCommand.highlighterCommand);
		defaultCommandMap.put(14, 			WorkspaceCommand.shapesCommand);
		defaultCommandMap.put(15, 			WorkspaceCommand.lineCommand);
		defaultCommandMap.put(16, 			WorkspaceCommand.insertTextCommand);
		defaultCommandMap.put(17, 			WorkspaceCommand.selectCommand);
		defaultCommandMap.put(18, 			WorkspaceCommand.newPageCommand);
		defaultCommandMap.put(19, 			WorkspaceCommand.undoCommand);
		defaultCommandMap.put(20, 			WorkspaceCommand.redoCommand);
		defaultCommandMap.put(21, 			WorkspaceCommand.curtainCommand);
		defaultCommandMap.put(22, 			WorkspaceCommand.eraserCommand);
		defaultCommandMap.put(23, 			WorkspaceCommand.galleryCommand);
		defaultCommandMap.put(24, 			WorkspaceCommand.clearPageCommand);
		defaultCommandMap.put(25, 			WorkspaceCommand.freehandTextRecognitionCommand);
		defaultCommandMap.put(26, 			WorkspaceCommand.freehandShapeRecognitionCommand);
		defaultCommandMap.put(27, 			WorkspaceCommand.pageSorterCommand);
		defaultCommandMap.put(28,			WorkspaceCommand.saveAsCommand);
		
		defaultCommandMap.put(201, 	new FavoriteURLPathCommand("http://www.vendor.example", DmResourceBundle.getString("VISIT_ONLINE")));
		defaultCommandMap.put(202, 	new FavoriteURLPathCommand("http://www.vendor.example/register", DmResourceBundle.getString("PRODUCT_REGISTRATION")));
		defaultCommandMap.put(203, 	new FavoriteURLPathCommand("http://www.vendor.example/mobiview/Video-Tutorials", "Mobi View\n" + DmResourceBundle.getString("MV_TUTORIALS")));
		defaultCommandMap.put(204, 	new FavoriteURLPathCommand("https://support.vendor.example/home", DmResourceBundle.getString("TECH_SUPPORT")));
		defaultCommandMap.put(205, 	new FavoriteURLPathCommand("http://www.vendor.example/programs/product-training", DmResourceBundle.getString("TRAINING")));
		defaultCommandMap.put(206, 	new FavoriteURLPathCommand("http://www.vendor.example/support/downloads", DmResourceBundle.getString("DOWNLOADS")));
		defaultCommandMap.put(207, 	new FavoriteURLPathCommand("", ""));
		defaultCommandMap.put(208, 	new FavoriteURLPathCommand("", ""));
		defaultCommandMap.put(209, 	new FavoriteURLPathCommand("", ""));
		defaultCommandMap.put(210, 	new FavoriteURLPathCommand("", ""));
		defaultCommandMap.put(211, 	new FavoriteURLPathCommand("", ""));
		defaultCommandMap.put(212, 	new FavoriteURLPathCommand("", ""));
		defaultCommandMap.put(213, 	new FavoriteURLPathCommand("", ""));
		defaultCommandMap.put(214, 	new FavoriteURLPathCommand("", ""));
		defaultCommandMap.put(215, 	new FavoriteURLPathCommand("", ""));
		defaultCommandMap.put(216, 	new FavoriteURLPathCommand("", ""));
		originalFavorites = new LinkedHashMap<Integer, IDeviceCommand> (5);
		originalFavorites.put(201, new FavoriteURLPathCommand("http://www.vendor.example/training/mobiview-ws", "Mobi View\n" + DmResourceBundle.getString("TUTORIAL")));
		originalFavorites.put(202, new FavoriteURLPathCommand("http://www.community.example", "Vendor Community"));
		originalFavorites.put(203, new FavoriteURLPathCommand("http://www.vendor.example", "Vendor\n" + DmResourceBundle.getString("WEBSITE")));
		originalFavorites.put(204, new FavoriteURLPathCommand("http://www.vendor.example/register", DmResourceBundle.getString("REGISTER_PRODUCT")));
		originalFavorites.put(205, new FavoriteURLPathCommand("http://www.vendor.example/collaborate", "Collaborative\nClassroom Suite"));
		originalFavorites.put(206, new FavoriteURLPathCommand("", ""));
	}

    @Override
    public Map<Integer, IDeviceCommand> getCommandMap()
    {
        return(userCommandMap == null ? defaultCommandMap : userCommandMap);
    }
    
    @Override
    public Map<Integer, IDeviceCommand> getNonHijackableCommandMap() {
    	// A new empty map is returned on each call, so no key is protected, and callers may change
    	// the map without affecting this object.
    	return new HashMap<Integer, IDeviceCommand>();
    }

	@Override
	public List<Integer> getProgrammableKeys() {
		// Keys come out in the map's insertion order. With the default table that is 11 to 28,
		// then 201 to 216, which makes 34 keys, so 18 is only the starting capacity.
		List<Integer> programmableKeys = new ArrayList<Integer>(18);
		for (Integer key : this.getCommandMap().keySet()) {
			programmableKeys.add(key);
		}
		return programmableKeys;
	}

	@Override
	public boolean updateDefaultFavoritesCommangMap() {
		boolean favoritesUpdated = false;
		// Only keys 201 to 206 are checked. A user entry is replaced when it is empty or still
		// equals the same-key entry in originalFavorites; for example, a user 204 equal to the
		// original 204 becomes the default 204. Entries of other types are left alone, and so are
		// missing keys, because get returns null and instanceof then fails.
		for ( int i=201; i<=206; i++ ) {
			if ( userCommandMap.get(i) instanceof FavoriteURLPathCommand ) {
				FavoriteURLPathCommand com = (FavoriteURLPathCommand) userCommandMap.get(i);
				if (com.isEmpty() || com.equals((FavoriteURLPathCommand) originalFavorites.get(i))) {
					userCommandMap.put(i, defaultCommandMap.get(i));
					favoritesUpdated = true;
				}
			}
		}
		// True when at least one slot was replaced.
		return favoritesUpdated;
	}
	
	@Override
	public void updateWorkspaceCommandMap ( int [] ids ) {
		int i=0;
		// ids is consumed in order, one element for each WorkspaceCommand value met in key order.
		// It needs at least that many elements, or the index runs past its end and throws
		// ArrayIndexOutOfBoundsException. Replacing the value of an existing key is not a
		// structural change for an insertion-ordered LinkedHashMap, so the iteration continues.
		for (Integer key : userCommandMap.keySet()) {
			if (userCommandMap.get(key) instanceof WorkspaceCommand) {
				this.userCommandMap.put(key, WorkspaceCommand.getCommand(ids[i++]));
			}
		}
	}
}
