package zalritia.dm;

import zalritia.dm.ui.InputDeviceListModel;

/**
 * Hands out the DM's device ids. Ids held by devices already in the list (such as devices
 * restored from the saved list) are skipped.
 */
public class DeviceIDGenerator {

	private static int nextId = 1;

	private DeviceIDGenerator() {
	}

	public static synchronized int getNextId() {
		InputDeviceListModel model = InputDeviceListModel.getInstance();
		// Without a list model, ids are handed out without skipping.
		while (model != null && model.getInputDevice(nextId) != null) {
			nextId++;
		}
		// Ids start at 1 and are never reused or reset while the program runs.
		return nextId++;
	}
}
