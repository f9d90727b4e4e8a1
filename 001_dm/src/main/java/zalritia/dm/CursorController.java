/*
 * Keeps the last device point as a screen position in x and y and passes it to the subclass
 * through reportState. The screen area is cached in screenBounds: it is worked out on the first
 * setPosition if still unset, and again each time the screen choice changes. useAllScreens and
 * selectedScreenID are the only persisted settings, as optional Simple XML elements.
 */
package zalritia.dm;

import zalritia.dm.devices.Calibrate;
import zalritia.dm.ui.Utilities;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import org.simpleframework.xml.Element;

/**
 * Maps device coordinates, calibrated when a calibration is set, onto screen pixels; subclasses
 * drive the native cursor from the mapped x and y.
 */
public abstract class CursorController implements ICursorController {

	/**
	 * Optional element, so when it is missing from the XML the field keeps false.
	 */
	@Element(required = false)
	protected boolean useAllScreens = false;

	/**
	 * null means the default screen. Otherwise it is compared, ignoring case, with
	 * GraphicsDevice.getIDstring().
	 */
	@Element(required = false)
	protected String selectedScreenID;

	/**
	 * Keep their last values whenever maxX or maxY is not positive.
	 */
	protected int x;
	protected int y;

	private Calibrate calibration;
	private Rectangle screenBounds;

	public void setPosition(int deviceX, int deviceY, int maxX, int maxY) {
		if (calibration != null) {
			// Calibration corrects the point while it is still in device units, before it is
			// scaled to the screen.
			Point p = calibration.calibratePoints(deviceX, deviceY, maxX, maxY);
			deviceX = p.x;
			deviceY = p.y;
		}
		if (screenBounds == null) {
			updateScreenBounds();
		}
		// Prevents division by zero. With a zero or negative range the previous x and y are kept,
		// but reportState is still called with them.
		if (maxX > 0 && maxY > 0) {
			// Uses long arithmetic so that deviceX times the width cannot overflow an int.
			// Example: deviceX 500, maxX 1000, screen at x 0 with width 1920 gives 500*1919/1000 =
			// 959. deviceX equal to maxX lands on the last pixel.
			x = screenBounds.x + (int) ((long) deviceX * (screenBounds.width - 1) / maxX);
			y = screenBounds.y + (int) ((long) deviceY * (screenBounds.height - 1) / maxY);
		}
		reportState(x, y, System.currentTimeMillis());
	}

	/**
	 * Called after each setPosition with the screen position.
	 */
	protected abstract void reportState(int x, int y, long timestamp);

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Recomputes the target area: all screens, the selected screen, or the default screen when
	 * the selected one is gone.
	 */
	public void updateScreenBounds() {
		if (useAllScreens) {
			screenBounds = Utilities.getVirtualScreenDeviceBounds();
			return;
		}
		GraphicsDevice target = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		if (selectedScreenID != null) {
			// There is no break, so when several screens match, the last match wins. When none
			// matches, the default screen stays the target.
			for (GraphicsDevice gd : Utilities.getGraphicsDevice()) {
				if (gd.getIDstring().equalsIgnoreCase(selectedScreenID)) {
					target = gd;
				}
			}
		}
		screenBounds = target.getDefaultConfiguration().getBounds();
	}

	public boolean isUseAllScreens() {
		return useAllScreens;
	}

	public void setUseAllScreens(boolean useAllScreens) {
		this.useAllScreens = useAllScreens;
		updateScreenBounds();
	}

	public String getSelectedScreenID() {
		return selectedScreenID;
	}

	public void setSelectedScreenID(String screenID) {
		this.selectedScreenID = screenID;
		updateScreenBounds();
	}

	/**
	 * Applies from the next setPosition on; null turns calibration off.
	 */
	public void setCalibration(Calibrate calibrate) {
		this.calibration = calibrate;
	}

	public abstract void mouseMove();
	public abstract void mouseButton1Down();
	public abstract void mouseButton1Up();
	public abstract void mouseButton1DoubleClick();
	public abstract void mouseButton2Down();
	public abstract void mouseButton2Up();
	public abstract void mouseButton3Down();
	public abstract void mouseButton3Up();
}
