package zalritia.dm;

import zalritia.dm.devices.Calibrate;
import zalritia.dm.devices.DeviceInputProcessor;
import zalritia.dm.devices.ICalibrateListener;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.InputProcessor;
import zalritia.dm.types.TabletTransducer;

import java.io.IOException;

/**
 * Interface common to all pointer devices.
 */
public interface IPointerDevice extends IDevice {

	/**
	 * Sets the {@link ICommandMap} to be used for this {@link IPointerDevice}. 
	 * @param commandMap - the {@link ICommandMap} to be set
	 */
	public void setCommandMap(ICommandMap commandMap);
	public ICommandMap getCommandMap();
	
	//deviceIO methods 
	public int getBatteryStatus();
	public void setInactivityTime(int inactivityTime);
	
	public void restoreCalibration();
	
	public String getDeviceSizeDisplayString();
	
	public void setCursorController(ICursorController controller);
	public ICursorController getCursorController();
	
	public int getMaxX();
	public int getMaxY();
	
	public void calibrate(ICalibrateListener listener);
	public void exitCalibration();
	public Calibrate getCalibrate();
	
    public boolean isCalibrated();
    
    /**
	 * Activates the hijack repliers registered for this device.
	 * 
	 * @return Returns the replied port corresponding to the original virtual
	 *         port of the device.
	 */
    public int hijack() throws IOException;
    
    /**
	 * Shuts off any active hijack repliers, and ends zalriTia Device
	 * integration mode.
	 * 
	 */
    public void unsetHijackMode();
    /**
     * This overload takes the replied port previously returned by hijack.
     */
    public void unsetHijackMode(int repliedPort);
	/**
	 * These are the ports for the second through sixth inputs, used alongside the replied port
	 * from hijack.
	 */
	public int getSecondaryPenPort();
	public int getThirdTouchPort();
	public int getFourthTouchPort();
	public int getFifthTouchPort();
	public int getSixthTouchPort();
	public void setHijackInputProcessor(InputProcessor inputProcessor);
	
	public void beep();
	
	public int getInactivityTime();
	public boolean isMapEntireScreen();

	public void setMapEntireScreen(boolean mapEntireScreen);
	
	public void setSelectedScreenID(String selectedScreenID);
	public String getSelectedScreenID();
	/**
	 * These methods manage which pointer device is currently marked active.
	 */
	public void fireActiveDevice(TabletTransducer transducerID);
	public void setActiveDevice();
	public void clearActiveDevice();
	public boolean isActiveDevice();
	public IPointerDevice getActiveDevice();
	/**
	 * Start and stop are a pair that controls the thread processing this device's input.
	 */
	public void startProcessInputThread();
	public void stopProcessInputThread();
	
	public void setDoubleClickRadius(int doubleClickRadius);
	public int getDoubleClickRadius();
	public void setDoubleClickTimeout(int doubleClickTimeout);
	public int getDoubleClickTimeout();
	/**
	 * The default processor can differ from the current one, which setCurrentInputProcessor or
	 * setHijackInputProcessor may replace.
	 */
	public InputProcessor getDefaultInputProcessor();
	public void setDefaultInputProcessor(DeviceInputProcessor defaultInputProcessor);
	public void setCurrentInputProcessor(InputProcessor inputProcessor);
	/**
	 * While this is true, the device is expected to drop input instead of processing it.
	 */
	public boolean isIgnoreInput();
	public void setIgnoreInput(boolean ignoreInput);

}
