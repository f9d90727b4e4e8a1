/*
 * Manages one pointer input device: it turns incoming device messages into cursor actions, tracks
 * which device is active across all instances, and handles a nine-point calibration. Each message
 * is read from the device IO, stamped with the device id and passed to the current input
 * processor. Incoming messages reset a deactivation timer, and a timer thread clears the active
 * device after 500 ms without input. Hijack mode swaps the default processor for a hijack
 * processor that listens on ports. Calibration points, cursor controller, command map and click
 * settings are stored through Simple XML annotations, so the device can be saved and restored.
 */
package zalritia.dm;

import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.connections.MultiTouchMessage;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.connections.RFCommHubDeviceIO;
import zalritia.dm.connections.RFRFCommDeviceIO;
import zalritia.dm.devices.Calibrate;
import zalritia.dm.devices.DeviceInputProcessor;
import zalritia.dm.devices.DualCursorHijackModeProcessor;
import zalritia.dm.devices.FourCursorHijackModeProcessor;
import zalritia.dm.devices.ICalibrateListener;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.InputProcessor;
import zalritia.dm.devices.SingleCursorHijackInputProcessor;
import zalritia.dm.devices.SixCursorHijackModeProcessor;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.InputDeviceListModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Non-strict root, so XML elements with no matching field are skipped instead of failing the load.
 */
@Root(strict = false)
public class InputDevice extends Device implements IPointerDevice {
	
	//the active device
	public static IPointerDevice activeDevice = null;
	/**
	 * Guards the static activeDevice, which all instances share; at most one device is active at a
	 * time.
	 */
	public static final Object activeDeviceLock = new Object();
	
	//the inputprocessors
	private InputProcessor defaultInputProcessor;
	/**
	 * Either the default or the hijack processor; hijack() and unsetHijackMode() switch between
	 * them, and processInput() routes every message through it.
	 */
	protected InputProcessor currentInputProcessor;
	/**
	 * Must be non-null before hijack() is called, or hijack() throws.
	 */
	private InputProcessor hijackInputProcessor;
	
	//the cursor controller
	@Element(required=false)
	protected ICursorController cursorController;
	
	/**
	 * Sent to the hardware only through setInactivityTime(); changing this field directly does not
	 * reach the device.
	 */
	@Element(required=false)
	protected int inactivityTime = 24; //number of hours (value written into hardware)
	
	/**
	 * Stored here for saving, and forwarded to the default processor only when it is a
	 * DeviceInputProcessor.
	 */
	@Element(required=false)
	private int doubleClickRadius = 500;
	@Element(required=false)
	private int doubleClickTimeout = 200;
	
	//logger
	private static final Logger logger = Logger.getLogger(InputDevice.class.getName());
	
	//command map for hijack mode
	@Element(required=false)
	private ICommandMap commandMap;
	/**
	 * The nine saved calibration points; restoreCalibration() rebuilds the Calibrate object from
	 * them after a load.
	 */
	@ElementList(required=false, type=Point.class)
	private List<Point> calibrationPoints;
	/**
	 * Derived from calibrationPoints and not saved itself.
	 */
	private Calibrate calibrate;
	/**
	 * Set to the device type's active interval on activation or hijack, and to the inactive
	 * interval on deactivation or un-hijack.
	 */
	private int processSleepTime = 1;
	
	//timer that deactivates the device after a period without input
	private DeactivateTimerRunnable deactivateTimerRunnable = new DeactivateTimerRunnable(this);
	private Thread deactivateTimerThread; 
	/**
	 * Time of the last processed message in milliseconds; -1 means no input yet, and the timer
	 * thread then seeds it with the current time.
	 */
	private long deactivateTimer = -1;
	/**
	 * Milliseconds without input before the timer thread deactivates the device.
	 */
	private final long DEACTIVATE_TIME_INTERVAL = 500;
	
	/**
	 * When true, processInput() drops messages, and setIgnoreInput() also locks the device IO.
	 */
	private boolean ignoreInput = false;
	
	/**
	 * Objects built by this constructor get only the annotated fields filled from XML, so their
	 * input processors stay null until set.
	 */
	private InputDevice(){}
	
	public InputDevice(String name,int id, InputProcessor defaultInputProcessor, InputProcessor hijackInputProcessor){
		super(id, name);
		// A NativeHost is the default cursor controller; an XML-loaded controller can replace it.
		cursorController = new NativeHost();
		this.defaultInputProcessor = defaultInputProcessor;
		this.currentInputProcessor = this.defaultInputProcessor;
		this.hijackInputProcessor = hijackInputProcessor;
	}
	
	/**
	 * Switching here does not start or stop hijack listener threads; hijack() and
	 * unsetHijackMode() do that.
	 */
	public void setCurrentInputProcessor(InputProcessor currentInputProcessor) {
		this.currentInputProcessor = currentInputProcessor;
		logger.info("Setting CurrentInputProcessor: " + currentInputProcessor +" for Device " + getDisplayName() + "[" + getDeviceId() + "]");
	}

	public Calibrate getCalibrate() {
		return calibrate;
	}

	/**
	 * Non-whiteboard devices always count as calibrated here; isDeviceCalibrated() checks only
	 * whether points exist.
	 */
	public boolean isCalibrated(){
		//some devices require calibration and some devices do not
		//only return false if a device requires calibration but is not calibrated yet
		if(this.getDeviceType().isWhiteboard() && (calibrationPoints == null || calibrationPoints.size() == 0)){ 
			return false;
		}
		return true;
	} 

	public synchronized ICommandMap getCommandMap() {
		return commandMap;
	}

	public synchronized void setCommandMap(ICommandMap commandMap) {
		this.commandMap = commandMap;
	}
	
	/**
	 * The device that loses activation is notified after the lock is released, so its
	 * clearActiveDevice() can take the same lock without blocking this thread.
	 */
	public void setActiveDevice(){
		IPointerDevice deactivatedDevice = null;
		synchronized(activeDeviceLock){
			if(activeDevice != null){
				if(this != activeDevice){
					deactivatedDevice = activeDevice;
				}
				activeDevice = this;
			} else {
				activeDevice = this;
			}
			// Set while the lock is held, so a concurrent clearActiveDevice() cannot set the
			// inactive interval between the swap and this assignment.
			processSleepTime = getDeviceType().getActiveThreadInterval();
		}
		if(deactivatedDevice != null){
			deactivatedDevice.clearActiveDevice();
			deactivatedDevice.fireActiveDevice(TabletTransducer.TABLET_TRANSDUCER_DEACTIVATE);
		}
		logger.info("SetActive Device: " + getDisplayName() + "[" + getDeviceId() + "]" + "  ACTIVE_DEVICE_THREAD_INTERVAL: " + processSleepTime);
		// Each activation starts a fresh timer thread; one still running is stopped first.
		this.startDeactivateTimerThread();
	}

	
	/**
	 * Safe to call on a device that is not active: the static is left alone, but the timer is
	 * still stopped and held buttons are cleared.
	 */
	public void clearActiveDevice(){
		synchronized (activeDeviceLock) {
			if (activeDevice == this) {
				//only clear it if this device is the active one
				activeDevice = null;
			}
			
			// In hijack mode the active interval is kept, so hijack listeners keep receiving input
			// at the faster rate.
			if(!currentInputProcessor.isHijackProcessor()){
				//only set this if we are not in hijack mode
				processSleepTime = getDeviceType().getInactiveThreadInterval();
			}
		}
		logger.info("unsetActive Device: " + getDisplayName()+ "[" + getDeviceId() + "]" + "  ACTIVE_DEVICE_THREAD_INTERVAL Device: " + processSleepTime);
		stopDeactivateTimerThread();
	}
	
	@Override
	public void setDeviceIO(IDeviceIO deviceIO) {
		if (deviceIO != null) {
			// RF and hub IOs are always accepted; a configured RFCommDeviceIO replaces an existing
			// IO only when their unique IDs match, ignoring case.
			if(deviceIO instanceof RFRFCommDeviceIO || deviceIO instanceof RFCommHubDeviceIO){
				//The device io is configured
				this.deviceIO = deviceIO;
			} else if(deviceIO instanceof RFCommDeviceIO && ((RFCommDeviceIO)deviceIO).isConfigured()){
				// The cast below assumes any existing IO is also an RFCommDeviceIO.
				if(this.getDeviceIO() != null){
					//The device io is configured and has a duplicate unique id
					if(((RFCommDeviceIO)deviceIO).getUniqueID().equalsIgnoreCase(((RFCommDeviceIO)this.getDeviceIO()).getUniqueID())){
						this.deviceIO = deviceIO;
					}
				} else {
					//The device io is configured
					this.deviceIO = deviceIO;
				}
				
			} else if(deviceIO instanceof IPointerDeviceIO || deviceIO instanceof IDeviceIO){
				//The device io is either a RFComm that is not configured or other kinds of device device ios
				this.deviceIO = deviceIO;
			} 
			
			// The friendly-name event is requested for any RFCommDeviceIO on an RF connection,
			// even one the checks above did not accept.
			if(deviceIO instanceof RFCommDeviceIO){
				if(this.getConnectionType().isRF()){
					((RFCommDeviceIO)deviceIO).fireFriendlyNameChangedEventWhenEnabled();
				}
			}
		}
	}
	
	/**
	 * The lock makes a write from another thread visible to this read.
	 */
	public IPointerDevice getActiveDevice() {
		IPointerDevice device;
		synchronized (activeDeviceLock) {
			device = activeDevice;
		}
		return device;
	}
	
	public boolean isActiveDevice(){
		boolean activeDevice;
		synchronized(activeDeviceLock){
			activeDevice = this.equals(InputDevice.activeDevice);
		}
		return activeDevice;
	}
	
	/**
	 * Reads at most one message per call; the caller's loop controls how often it runs.
	 */
	@Override
	public void processInput() throws IOException {
		if(deviceIO != null && !isIgnoreInput()){
			DeviceMessage message = ((IPointerDeviceIO)deviceIO).getMessage();
			if(message != null){
				// A multi-touch message is split into single messages, and the lock and ignore
				// checks are repeated for each, because either can change partway through the
				// loop.
				if(message instanceof MultiTouchMessage){
					//process each touch message
					for(DeviceMessage deviceMsg:((MultiTouchMessage)message).getTouchMessages()){
						// Null entries inside a multi-touch message are skipped.
						if((deviceMsg != null) && !isLocked() && !isIgnoreInput() && (currentInputProcessor != null)){
							deviceMsg.setDeviceID(this.getDeviceId());
							if (!deviceMsg.isXYData()) {
								logger.config("Processing Message: " + deviceMsg);
							}
							currentInputProcessor.processMessage(deviceMsg, this);
						}
					}
				} else {
					// normal processing of message
					if(!isLocked() && !isIgnoreInput() && currentInputProcessor != null){
						message.setDeviceID(this.getDeviceId());
						if (!message.isXYData()) {
							logger.config("Processing Message: " + message);
						}
						currentInputProcessor.processMessage(message, this);
					}
				}
				// Any non-null message keeps the device active, even one dropped because the
				// device is locked.
				deactivateTimer = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Throws if no processor is set, as happens after the private constructor.
	 */
	public boolean isHijacked() {
		return currentInputProcessor.isHijackProcessor();
	}
	
	@Override
	public void disconnect() {
		// Touch devices that are still plugged in and not updating firmware go back to mouse mode,
		// so the system cursor works after the program lets go.
		if(this.isConnected()){
			if(deviceIO instanceof IPointerDeviceIO){
				if(deviceIO.getDeviceType().isTouchDevice() && this.getConnection().isPhysicalDevicePresent()
						&& !((IPointerDeviceIO)deviceIO).isPerformingFirmwareUpdate()){
					//restore mouse mode on touch devices that are still present and not updating firmware
					((IPointerDeviceIO)deviceIO).activateMouseMode(true);
				}
			}
			
			// The parent disconnect runs before the timer and calibration cleanup below.
			super.disconnect();
			if(deactivateTimerThread != null){
				stopDeactivateTimerThread();
			}
			
			if(calibrateListener != null){
				calibrateListener.exitCalibration();
			}
			
			// isActiveDevice() takes the lock for the check, but the clear below is done without
			// it.
			if(this.isActiveDevice()){
				activeDevice = null;
			}
		}
	}
	
	/**
	 * Locking deactivates the device; unlocking does not reactivate it.
	 */
	@Override
	public void setLock(boolean isLocked){
		super.setLock(isLocked);
		if(isLocked){
			//if the device is going to be locked then deactivate it
			clearActiveDevice();
		}
	}
	
	/**
	 * Get the Mobile or Full Pen's Battery Level
	 * @return battery level reported by the device
	 */
	public int getBatteryStatus(){
		// Any pointer IO answers this, since it is declared on IDeviceIO; it fails if deviceIO is
		// null.
		return deviceIO.getBatteryLevel();
	}
	
	/**
	 * Set the InactivityTime, that is, the number of hours that a Mobile or Full Pen may not receive an ink signal before it turns itself off.
	 * @param inactivityTime - number of hours
	 */
	public void setInactivityTime(int inactivityTime) {
		// The field is updated before the hardware call, so a failing call still leaves the new
		// value in memory.
		this.inactivityTime = inactivityTime;
		((IPointerDeviceIO)deviceIO).setInactivityTime(inactivityTime);
	}
	
	public int getInactivityTime() {
		return inactivityTime;
	}
	
	public void setCursorController(ICursorController cursorController) {
		this.cursorController = cursorController;
	}

	public ICursorController getCursorController() {
		return cursorController;
	}
	/**
	 * These screen settings are delegated to the cursor controller and fail if it is null.
	 */
	public boolean isMapEntireScreen(){
		return this.cursorController.isUseAllScreens();
	}

	public void setMapEntireScreen(boolean mapEntireScreen){
		this.cursorController.setUseAllScreens(mapEntireScreen);
	}

	public void setSelectedScreenID(String screenID) {
		this.cursorController.setSelectedScreenID(screenID);
	}
	
	public String getSelectedScreenID() {	
		return this.cursorController.getSelectedScreenID();
	}

	public InputProcessor getDefaultInputProcessor() {
		return defaultInputProcessor;
	}

	public void setDefaultInputProcessor(DeviceInputProcessor defaultInputProcessor) {
		this.defaultInputProcessor = defaultInputProcessor;
	}
	
	public void setDoubleClickRadius(int doubleClickRadius) {
		this.doubleClickRadius = doubleClickRadius;
		// Other processor types keep their own values; only the stored number changes.
		if(defaultInputProcessor instanceof DeviceInputProcessor){
			((DeviceInputProcessor)defaultInputProcessor).setDoubleClickRadius(doubleClickRadius);
		}
	}

	/**
	 * Get the doubleClickRadius
	 * @return current doubleClickRadius
	 */
	public int getDoubleClickRadius() {
		return doubleClickRadius;
	}
	
	public void setDoubleClickTimeout(int doubleClickTimeout) {
		this.doubleClickTimeout = doubleClickTimeout;
		if(defaultInputProcessor instanceof DeviceInputProcessor){
			((DeviceInputProcessor)defaultInputProcessor).setDoubleClickTimeout(doubleClickTimeout);
		}
	}

	/**
	 * Get the doubleClickTimeout
	 * @return current doubleClickTimeout
	 */
	public int getDoubleClickTimeout() {
		return doubleClickTimeout;
	}
	
	/**
	 * Sets the presenter property of the InputDevice
	 * @param isPresenter whether this InputDevice will be the presenter
	 */
	@Override
	public void setIsPresenter(boolean isPresenter) {
		// The event fires only when the value actually changes.
		if(this.isPresenter != isPresenter){
			this.isPresenter = isPresenter;
			fireDeviceChanged(DeviceStateChange.PRESENTER_CHANGED);
		}
	}

	@Override
	public boolean isPresenter() {
		return isPresenter;
	}
	
	/**
	 * A null IO or a disconnected device is logged instead of beeping.
	 */
	public void beep(){
		if(deviceIO != null && isConnected()){
			((IPointerDeviceIO)deviceIO).beep();
		} else {
			logger.log(Level.SEVERE, "InputDevice has a null deviceIO while 'beep' function was enabled." + deviceUrl );
		}
	}
	/**
	 * An IO returning null gives an empty string, so equals() can compare size strings safely.
	 */
	public String getDeviceSizeDisplayString(){
		String deviceSizeDisplayString = ((IPointerDeviceIO) deviceIO).getDeviceSizeDisplayString();
		if(deviceSizeDisplayString == null){
			deviceSizeDisplayString = "";
		}
		return deviceSizeDisplayString;
	}
	
	/**
	 * Which field is compared depends on this device's serial number: "-2" compares device URLs,
	 * "-1" compares firmware version and size string, a dual whiteboard with both sides on USB
	 * compares RFComm unique IDs, and any other serial is compared ignoring case.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// The exact class must match, so a subclass instance never equals an InputDevice.
		if(obj != null && this.getClass() == obj.getClass()){
			if(this == obj){
				result = true;
			} else {
				InputDevice other = ((InputDevice) obj);
						
				// Device types are compared by reference.
				if(this.getDeviceType() != other.getDeviceType()){
					//if the two objects are not the same type of input device then theyre not equal.
					result = false;
				} else {
					if(this.getDeviceIO().getSerialNumber().equalsIgnoreCase("-2")){
						//devices without serial numbers are compared by their device url
						result = deviceUrl.equals(other.deviceUrl);
					}else{
						if(this.getDeviceIO().getSerialNumber().equalsIgnoreCase("-1")){
							//older mobilepens are compared by their firmware version and device size
							result = this.getDeviceIO().getFirmWareVersion().equals(other.getDeviceIO().getFirmWareVersion()) && this.getDeviceSizeDisplayString().equals(other.getDeviceSizeDisplayString());
						}else{
							//the two device ios are equal if they have the same serial numbers but
							//when we're dealing with RFCommDeviceIOs, we must compare unique ids instead of serial numbers
							if(this.getDeviceType().isDualWhiteboard() && this.getConnectionType().isUSB() && other.getConnectionType().isUSB()){
								// Both IOs are cast to RFCommDeviceIO here.
								result = ((RFCommDeviceIO)this.getDeviceIO()).getUniqueID().equalsIgnoreCase(((RFCommDeviceIO)other.getDeviceIO()).getUniqueID());
							} else {
								result = this.getDeviceIO().getSerialNumber().equalsIgnoreCase(other.getSerialNumber());
							}
						}
					}

					// A match changes this object: it takes the other device's URL and saves the
					// device list, so both report the same hashCode afterwards.
					if (result) {
						// if the devices are equal, take over the device url of the other one and save the devices
						deviceUrl = other.getDeviceUrl();
						if(InputDeviceListModel.getInstance() != null){
							InputDeviceListModel.getInstance().saveDevices();
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Based on deviceUrl, which equals() may replace.
	 */
	@Override
	public int hashCode() {
		return deviceUrl.hashCode();
	}
	
	/**
	 * Device coordinate limits come straight from the pointer IO.
	 */
	public int getMaxX() {
		return ((IPointerDeviceIO)deviceIO).getMaxX();
	}
	
	public int getMaxY() {
		return ((IPointerDeviceIO)deviceIO).getMaxY();
	}
	
	private ICalibrateListener calibrateListener;
	/**
	 * Volatile so exitCalibration() on another thread stops the worker loop.
	 */
	private volatile boolean continueCalibrationInput = true;
	
	/**
	 * Returns at once; a daemon worker reads raw messages until nine points are taken or
	 * calibration is cancelled, then restarts normal input.
	 */
	public void calibrate(ICalibrateListener listener) {
		this.calibrateListener = listener;
		final List<Point> points = new ArrayList<Point>(9);
		// Resetting the button state means a button already held when calibration starts counts as
		// a new press.
		previousButtonState = 0;
		
		Thread calibrateInput = new Thread("Calibration Worker"){
			public void run() {
				boolean inputThreadRestarted = false;
				try {
					//the process input thread must be stopped since it will be eating all the input messages.
					stopProcessInputThread();
					
					// Set on the worker thread, so an exitCalibration() call made before the
					// worker starts is overridden.
					continueCalibrationInput = true;
					
					// The loop ends after exactly nine points or when the flag is cleared.
					while(continueCalibrationInput && points.size() != 9){
						if(deviceIO.hasInput()){
							DeviceMessage msg = ((IPointerDeviceIO)deviceIO).getMessage();
							
							// A single touch is unwrapped, more than one cancels, and an empty
							// list discards the message.
							if (msg != null && msg instanceof MultiTouchMessage){
								List<DeviceMessage> list = ((MultiTouchMessage)msg).getTouchMessages();
								//There is supposed to be only one point when we are calibrating.
								if (list.size() == 1) {
									msg = list.get(0);
								} else if (list.size() > 1) {
									logger.config("Secondary click seen on device. device message=" + msg);
									points.clear();
									calibrateListener.exitCalibration();
								} else {
									msg = null;
								}
							}
	
							// Only messages in proximity whose buttons differ from the last seen
							// state are handled, so a held button is read once.
							if (msg != null && msg.getProximity() && previousButtonState != msg.getButtons()) {
								//stop the calibration if another pointer is connected when in eBeam touch mode
								if (getDeviceType().isTouchDevice() && msg.getTransducer().isSecondary()) {
									logger.config("Secondary click seen on device. device message=" + msg);
									points.clear();
									calibrateListener.exitCalibration();
								}
								
								Point point = new Point(msg.getX(), msg.getY());
								
								// Each bit is acted on only when it rises from 0 to 1: bit 1 adds
								// a point, bit 2 resets, bit 4 cancels. Example: the previous
								// state is 1 and the new state is 3; bit 1 was already set, so the
								// first test fails, and bit 2 rises, so the points are reset.
								if((previousButtonState & 1) != 1 && (msg.getButtons() & 1) == 1){
									points.add(point);
									calibrateListener.nextPoint();
								} else if((previousButtonState & 2) != 2 && (msg.getButtons() & 2) == 2){
									points.clear();
									calibrateListener.resetCalibration();
								} else if((previousButtonState & 4) != 4 && (msg.getButtons() & 4) == 4){
									points.clear();
									calibrateListener.exitCalibration();
								}
								
								// Stored whether or not a branch fired, so a later release is seen
								// as a change.
								previousButtonState = (int) msg.getButtons();
							}
						}
						// A 5 ms pause keeps the loop from busy-waiting.
						sleep(5);
					}
					
					//start back up the process input thread
					startProcessInputThread();
					inputThreadRestarted = true;
					
					logger.info("Exiting Calibration While Loop");
					// A cancelled or short run leaves the earlier calibration in place.
					if(points.size() == 9){
						calibrationPoints = points;
						calibrate = new Calibrate(points);
						cursorController.setCalibration(calibrate);
						if(InputDeviceListModel.getInstance() != null){
							//save the calibration
							InputDeviceListModel.getInstance().saveDevices();
						}
					}
				}catch(Exception e){
					logger.severe("Can not calibrate device: " + e.toString());
					e.printStackTrace();
					exitCalibration();
					// The flag stops the input thread from being started twice when the failure
					// happens after the normal restart.
					if(!inputThreadRestarted){
						startProcessInputThread();
					}
					if(calibrateListener != null){
						calibrateListener.exitCalibration();
					}
				}
				
				// Cleared on both the normal path and the failure path.
				calibrateListener = null;
				// Touch messages still queued on a hub IO are dropped so they do not reach the
				// normal processor.
				if(deviceIO.getDeviceType().isTouchDevice() && deviceIO instanceof RFCommHubDeviceIO){
					((RFCommHubDeviceIO)deviceIO).clearReadMessage();
				}
			}
		};

		// Maximum priority and daemon status let the worker react quickly without keeping the JVM
		// running.
		calibrateInput.setPriority(Thread.MAX_PRIORITY);
		calibrateInput.setDaemon(true);
		calibrateInput.start();
	}
	
	/**
	 * Only sets the flag; the worker notices it on its next loop, at most about 5 ms later.
	 */
	public void exitCalibration() {
		continueCalibrationInput = false;
	}

	/**
	 * Does nothing when no points were saved.
	 */
	public void restoreCalibration(){
		if(calibrationPoints != null && !calibrationPoints.isEmpty()){
			calibrate = new Calibrate(calibrationPoints);
			cursorController.setCalibration(calibrate);
		}
	}

	private int previousButtonState = 0; 
	
	/**
	 * Mouse-mode devices skip this, but hijack mode starts the thread through the parent directly.
	 */
	@Override
	public void startProcessInputThread() {
		//mouse mode devices do not use the process input thread
		if(!((IPointerDeviceIO)deviceIO).isMouseModeDevice()){
			super.startProcessInputThread();
		}
	}
	
	@Override
	public void stopProcessInputThread() {
		if(!((IPointerDeviceIO)deviceIO).isMouseModeDevice()){
			super.stopProcessInputThread();
		}
	}
	
	/**
	 * Used to hijack the InputDevice's pen and send data to specific ports
	 * @return the primary hijack listener port
	 * @throws IOException
	 */
	public synchronized int hijack() throws IOException {
		// Queued touch messages are cleared before the mode switch so they are not replayed in
		// absolute mode.
		if(deviceIO instanceof RFCommHubDeviceIO && deviceIO.getDeviceType().isTouchDevice()){
			//clear out pending read messages before switching modes
			((RFCommHubDeviceIO)deviceIO).clearReadMessage();
		}
		if(hijackInputProcessor != null) {
			if(deviceIO instanceof IPointerDeviceIO){
				((IPointerDeviceIO)deviceIO).activateAbsoluteMode();
				// The override of startProcessInputThread() skips mouse-mode devices, so the
				// parent method is called directly to get messages flowing in hijack mode.
				if(((IPointerDeviceIO)deviceIO).isMouseModeDevice()){
					logger.info("Starting ProcessInputThread for mouse mode device.");
					super.startProcessInputThread();
				}
			}
			
			// The shared active device is cleared here without taking activeDeviceLock.
			activeDevice = null;
			// This must run before the processor swap below, so the held buttons are cleared on
			// the default processor.
			stopDeactivateTimerThread();
			processSleepTime = getDeviceType().getActiveThreadInterval();
			hijackInputProcessor.startHijackListenerThread();
			int port = hijackInputProcessor.getHijackListenerPort();
			// The processor is swapped only after the listener is up and its port is known.
			currentInputProcessor = hijackInputProcessor;
			// Only these four hijack processor types receive the saved command map.
			if(commandMap != null && currentInputProcessor instanceof DualCursorHijackModeProcessor){
				((DualCursorHijackModeProcessor) currentInputProcessor).setCommandMap(commandMap);
			} else if (commandMap != null && currentInputProcessor instanceof FourCursorHijackModeProcessor){
				((FourCursorHijackModeProcessor) currentInputProcessor).setCommandMap(commandMap);
			} else if (commandMap != null && currentInputProcessor instanceof SixCursorHijackModeProcessor){
				((SixCursorHijackModeProcessor) currentInputProcessor).setCommandMap(commandMap);
			} else if (commandMap != null && currentInputProcessor instanceof SingleCursorHijackInputProcessor){
				((SingleCursorHijackInputProcessor) currentInputProcessor).setCommandMap(commandMap);
			}
			logger.log(Level.INFO, "Device " + this.getDisplayName() + "[" + this.getDeviceId() + "] was hijacked on primary port[" + port + "]");
			return port;
		} else {
			// Thrown instead of returning a port when no hijack processor has been set.
			throw new NullPointerException("This InputDevice's hijack InputProcessor is null -- cannot hijack");
		}
	}
	
	/**
	 * Used to restore the InputDevice to regular operation
	 */
	public synchronized void unsetHijackMode(){
		// Returns to mouse mode without the parameter value that disconnect() uses.
		if(deviceIO instanceof IPointerDeviceIO){
			((IPointerDeviceIO)deviceIO).activateMouseMode(false);
			// Mirrors hijack(): the thread that hijack started directly is stopped the same way.
			if(((IPointerDeviceIO)deviceIO).isMouseModeDevice()){
				logger.info("Stopping ProcessInputThread for mouse mode device.");
				super.stopProcessInputThread();
			}
		}
		processSleepTime = getDeviceType().getInactiveThreadInterval();
		currentInputProcessor = defaultInputProcessor;
		// All listener threads are killed after the processor swap, so new messages already go to
		// the default processor.
		this.hijackInputProcessor.killHijackListenerThreads();
		logger.log(Level.INFO, "Device " + this.getDisplayName() + "[" + this.getDeviceId() + "] was un-hijacked");
	}
	
	/**
	 * Stops the hijack listener thread on the given port
	 */
	public synchronized void unsetHijackMode(int port){		
		// Closes one listener only; the device stays in hijack mode.
		this.hijackInputProcessor.killHijackListenerThread(port);
	}	
	
	/**
	 * Each of these port getters returns -1 when the hijack processor throws
	 * IllegalStateException, which happens on a device that is not hijacked or has a single pen.
	 */
	public synchronized int getSecondaryPenPort() {
		try {
			int port = hijackInputProcessor.getSecondaryPenConnectionPort();
			logger.log(Level.INFO, "Device " + this.getDisplayName() + "[" + this.getDeviceId() + "] was hijacked on secondary port[" + port + "]");
			return port;
		} catch(IllegalStateException ise) {
			logger.log(Level.WARNING, "Attempted to retrieve secondary pen connection port from a non-hijacked or single-pen device");
			return -1;
		}
	}
	public synchronized int getThirdTouchPort() {
		try {
			int port = hijackInputProcessor.getThirdTouchConnectionPort();
			logger.log(Level.INFO, "Device " + this.getDisplayName() + "[" + this.getDeviceId() + "] was hijacked on third port[" + port + "]");
			return port;
		} catch(IllegalStateException ise) {
			logger.log(Level.WARNING, "Attempted to retrieve third connection port from a non-hijacked or single-pen device");
			return -1;
		}
	}
	public synchronized int getFourthTouchPort() {
		try {
			int port = hijackInputProcessor.getFourthTouchConnectionPort();
			logger.log(Level.INFO, "Device " + this.getDisplayName() + "[" + this.getDeviceId() + "] was hijacked on fourth port[" + port + "]");
			return port;
		} catch(IllegalStateException ise) {
			logger.log(Level.WARNING, "Attempted to retrieve fourth touch connection port from a non-hijacked or single-pen device");
			return -1;
		}
	}
	public synchronized int getFifthTouchPort() {
		try {
			int port = hijackInputProcessor.getFifthTouchConnectionPort();
			logger.log(Level.INFO, "Device " + this.getDisplayName() + "[" + this.getDeviceId() + "] was hijacked on fifth port[" + port + "]");
			return port;
		} catch(IllegalStateException ise) {
			logger.log(Level.WARNING, "Attempted to retrieve fifth touch connection port from a non-hijacked or single-pen device");
			return -1;
		}
	}
	public synchronized int getSixthTouchPort() {
		try {
			int port = hijackInputProcessor.getSixthTouchConnectionPort();
			logger.log(Level.INFO, "Device " + this.getDisplayName() + "[" + this.getDeviceId() + "] was hijacked on sixth port[" + port + "]");
			return port;
		} catch(IllegalStateException ise) {
			logger.log(Level.WARNING, "Attempted to retrieve sixth touch connection port from a non-hijacked or single-pen device");
			return -1;
		}
	}

	/**
	 * Used to change out the hijack InputProcessor
	 */
	public synchronized void setHijackInputProcessor(InputProcessor hijackInputProcessor){
		// Replacing the processor while hijacked does not stop the old one's listener threads.
		this.hijackInputProcessor = hijackInputProcessor;
		logger.log(Level.INFO, "Hijack Processor was set on Device " + this.getDisplayName() + "[" + this.getDeviceId() + "] hijackProcessor["+hijackInputProcessor+"]");		
	}
	
	/**
	 * starts the deactivetimethread
	 */
	public void startDeactivateTimerThread(){
		// Thread creation and start happen here; setThread() sets keepAlive and calls start().
		try {
			// A live timer thread is stopped first, so at most one timer runs for this device.
			if(deactivateTimerRunnable != null && deactivateTimerRunnable.timerThread != null && deactivateTimerRunnable.timerThread.isAlive()){
				stopDeactivateTimerThread();
			}
			
			deactivateTimerThread = new Thread(deactivateTimerRunnable,"Stop Deactivate Timer");
			deactivateTimerThread.setDaemon(true);
			deactivateTimerThread.setPriority(Thread.MAX_PRIORITY);
			// deactivateTimer is not reset here, so a stale timestamp can deactivate the device on
			// the timer's first check.
			if(deactivateTimerRunnable != null){
				deactivateTimerRunnable.setThread(deactivateTimerThread);
			}
		} catch (IllegalThreadStateException ex) {
			System.out.println(ex.getMessage());
		}
	}
	/**
	 * Stops the Deactivate timer thread
	 */
	public void stopDeactivateTimerThread(){
		// Clears held buttons so no click stays pressed after deactivation or hijack.
		if(currentInputProcessor instanceof DeviceInputProcessor){
			//clear the clicks if they are being deactivated or gets hijacked
			((DeviceInputProcessor)currentInputProcessor).clearButtons(this, cursorController);
		}
		
		deactivateTimerRunnable.stopThread();
	}
	
	/**
	 * Inner class DeactivateTimerRunnable
	 * This Runnable will run while the InputDevice is active and check the time on a set interval 
	 * If the time has expired the inputdevice will be cleared
	 */
	private class DeactivateTimerRunnable implements Runnable {

		/**
		 * Volatile so stopThread() on another thread ends the run loop.
		 */
		private volatile boolean keepAlive = false;
		private InputDevice inputDevice;
		private volatile Thread timerThread;
		
		private DeactivateTimerRunnable(InputDevice inputDevice){
			this.inputDevice = inputDevice;
		}
		
		/**
		 * Waits at most 1 ms for the thread to end, so it can still be sleeping when this returns;
		 * it exits after its 100 ms sleep.
		 */
		public void stopThread(){
			logger.log(Level.INFO, "Stopping deactivate timer thread for " + InputDevice.this.getDisplayName() + " id: " + InputDevice.this.getID());
			if(timerThread != null){
				try {
					keepAlive = false;
					timerThread.join(1);
				} catch (Exception e) {
					logger.warning("Interrupted while trying to end the deactivate timer thread");
				}
			}
			timerThread = null;
		}
		
		/**
		 * A null thread leaves keepAlive unchanged and starts nothing.
		 */
		public void setThread(Thread thread){
			this.timerThread = thread;
			if(timerThread != null){
				keepAlive = true;
				timerThread.start();
			}
		}
		
		/**
		 * Checks every 100 ms and ends after one deactivation. Example: last input at 1000 ms; at
		 * 1400 the gap of 400 is below 500, so it sleeps; at 1500 the gap of 500 is not below 500,
		 * so it deactivates.
		 */
		@Override
		public void run() {
			logger.log(Level.INFO, "Starting deactivate timer thread for " + InputDevice.this.getDisplayName() + " id: " + InputDevice.this.getID());
			while(keepAlive){
				// Seeding with the current time gives a device with no input yet a full interval
				// before deactivation.
				if(deactivateTimer == -1){
					deactivateTimer = System.currentTimeMillis();
				}
				
				if((System.currentTimeMillis() - deactivateTimer) < DEACTIVATE_TIME_INTERVAL){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						logger.info("Interrupted Exception in Deactivate Timer thread.");
					}
				} else {
					//no input within the interval, deactivate the device
					inputDevice.clearActiveDevice();
					// The thread is on its way out, but the clearActiveDevice() above also calls
					// stopThread() from this thread, so the join waits on the current thread.
					inputDevice.fireActiveDevice(TabletTransducer.TABLET_TRANSDUCER_DEACTIVATE);
					break;
				}
			}
		}

	}

	/**
	 * The device IO is locked along with the flag, so input is blocked at both levels.
	 */
	public void setIgnoreInput(boolean ignoreInput) {
		this.ignoreInput = ignoreInput;
		this.getDeviceIO().setLock(ignoreInput);
	}

	public boolean isIgnoreInput() {
		return ignoreInput;
	}

	/**
	 * @return true if the device is calibrated, false otherwise.
	 */
	public boolean isDeviceCalibrated() {
		// Unlike isCalibrated(), the device type is ignored.
		return calibrationPoints != null && !calibrationPoints.isEmpty();
	}
}
