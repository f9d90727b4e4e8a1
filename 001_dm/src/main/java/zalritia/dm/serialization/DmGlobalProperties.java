package zalritia.dm.serialization;

import zalritia.dm.DeviceManager;

/** Properties shared by all users of the machine (e.g. the installer's DM_INSTALL_SWITCH). */
public class DmGlobalProperties extends BaseProperties {

	private static DmGlobalProperties instance = null;

	private DmGlobalProperties() {
	}

	public static DmGlobalProperties getInstance() {
		if (instance == null) {
			instance = new DmGlobalProperties();
			try {
				// A failed read is ignored; the instance is kept and returned anyway.
				instance.readProperties();
			} catch (Exception e) {
			}
		}
		return instance;
	}

	/** True when the installer has just installed the DM and its first start is still to come. */
	public boolean isDmInstalled() {
		return isPropertyEnabled(PropertiesEnum.DM_INSTALL_SWITCH);
	}

	@Override
	protected String getFullPath() {
		// The path is concatenated as is, so dm.preferences must end with a separator.
		return DeviceManager.getProperty("dm.preferences") + "dmglobal.properties";
	}
}
