/*
 * Singleton holding the Device Manager settings in dm.properties under the dm.preferences path,
 * loaded once when first requested.
 */
package zalritia.dm.serialization;

import zalritia.dm.DeviceManager;

public class DMProperties extends BaseProperties {

	private static DMProperties instance = null;

	private DMProperties() {
	}

	public static DMProperties getInstance() {
		if (instance == null) {
			instance = new DMProperties();
			try {
				instance.readProperties();
			} catch (Exception e) {
			}
		}
		return instance;
	}

	@Override
	protected String getFullPath() {
		return DeviceManager.getProperty("dm.preferences") + "dm.properties";
	}
}
