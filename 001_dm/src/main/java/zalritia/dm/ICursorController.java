package zalritia.dm;

import zalritia.dm.devices.Calibrate;

/**
 * Moves the system cursor and presses its buttons for a pointer device. Device coordinates
 * are set with setPosition and mapped onto the selected screen (or all screens).
 */
public interface ICursorController {

	/**
	 * maxX and maxY are the device's full scale; 0..max spans the target screen area.
	 */
	public void setPosition(int x, int y, int maxX, int maxY);
	public int getX();
	public int getY();

	public void mouseMove();
	public void mouseButton1Down();
	public void mouseButton1Up();
	public void mouseButton1DoubleClick();
	public void mouseButton2Down();
	public void mouseButton2Up();
	public void mouseButton3Down();
	public void mouseButton3Up();

	/**
	 * Rereads the screen layout, for instance after screens change.
	 */
	public void updateScreenBounds();
	public boolean isUseAllScreens();
	public void setUseAllScreens(boolean useAllScreens);
	public String getSelectedScreenID();
	public void setSelectedScreenID(String screenID);

	public void setCalibration(Calibrate calibrate);
}
