package zalritia.dm.connections;

import java.io.IOException;

/**
 * interface declaring methods to be implemented that are _ONLY_ 
 * relevant to 'pointer' devices.
 */
public interface IPointerDeviceIO extends IDeviceIO {
	/**
	 * May return null when there is no input.
	 */
	public DeviceMessage getMessage() throws IOException;
	public void beep();
	
	public String getDeviceSizeDisplayString();
	
	public int getMaxX();
	public int getMaxY();
	
	public void setInactivityTime(int activityTime);
	
	/**
	 * Both mode switches return true on success.
	 */
	public boolean activateAbsoluteMode();
	public boolean activateMouseMode(boolean setMouseMode);
	public boolean isMouseModeDevice();

	public boolean isPerformingFirmwareUpdate();
	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate);
}
