package zalritia.dm.firmware;

/**
 * Told by the FirmwareUpdateNotifier when the firmware server has updates for connected devices.
 */
public interface IFirmwareNotifierListener {
	/**
	 * Carries no arguments; the updates themselves do not come with the call.
	 */
	void handleFirmwareUpdateAvailable();
}
