/*
 * Narrows the soft key table to favorite keys, those whose stored command is a URL/path favorite
 * or an application favorite. It adds a name column between the button and action columns. Cells
 * show the command's short description and action string, with newlines turned into spaces. A
 * commit writes the pending edits to the command map and, only if the device is connected,
 * rebuilds its favorites page.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.IPointerDevice;
import zalritia.dm.devices.FavoriteApplicationCommand;
import zalritia.dm.devices.FavoriteURLPathCommand;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.MobiTouchFavoritePageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites of a Mobi touch command map: one row per favorite key with its name and action.
 * A commit also refreshes the favorites page of the connected device.
 */
public class SoftkeysFavoritesTableModel extends SoftKeyTableModel {

	private final IPointerDevice device;

	public SoftkeysFavoritesTableModel(ICommandMap commandMap, IPointerDevice device) {
		super(commandMap, getFavoriteKeys(commandMap));
		this.device = device;
	}

	/**
	 * Static because it runs in the super constructor call, before device is assigned.
	 */
	private static List<Integer> getFavoriteKeys(ICommandMap commandMap) {
		List<Integer> favorites = new ArrayList<Integer>();
		for (Integer key : commandMap.getProgrammableKeys()) {
			IDeviceCommand command = commandMap.getCommandMap().get(key);
			if (command instanceof FavoriteURLPathCommand || command instanceof FavoriteApplicationCommand) {
				favorites.add(key);
			}
		}
		return favorites;
	}

	@Override
	protected String[] getColumnKeys() {
		return new String[] { "BUTTON_LABEL", "NAME_COLUMN_LABEL", "ACTION_LABEL" };
	}

	@Override
	public Object getValueAt(int row, int column) {
		IDeviceCommand command = getDeviceCommand(row);
		// Column 0 and rows without a command fall back to the base model, which gives the button
		// label or an empty string.
		if (column == 0 || command == null) {
			return super.getValueAt(row, column);
		}
		String text = column == 1 ? command.getShortDescription() : command.getActionString();
		// Newlines become spaces so multi-line text stays on one table line; null text shows as
		// empty.
		return text == null ? "" : text.replace('\n', ' ');
	}

	@Override
	public void commitSoftKeyChanges() {
		// The command map is updated first, so the favorites page is built after the map holds the
		// edits.
		super.commitSoftKeyChanges();
		if (device.isConnected()) {
			MobiTouchFavoritePageManager.getInstance().initializeFavoritesPage(device);
		}
	}
}
