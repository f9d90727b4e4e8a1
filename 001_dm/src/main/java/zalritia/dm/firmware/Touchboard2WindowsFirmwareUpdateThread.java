/*
 * Drives a Touchboard2 firmware write on Windows through DfuSeInterface, on its own thread. run()
 * switches the device to DFU mode and waits up to a minute for the bootloader. It then loads and
 * erases, polls the operation status to stream progress on a 0–200 scale, switches back to HID and
 * waits up to a minute for the device to reappear. Stage messages reach the updater's firmware
 * listeners through one reused FirmwareEvent, while the outcome reaches the task listeners as a
 * completed or unknown state. Discovery, tray balloon messages and the sleep inhibitor are held
 * for the run and restored in finally, which also drops all listeners.
 */
package zalritia.dm.firmware;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.connections.Touchboard2DeviceIO;
import zalritia.dm.deviceapi.DfuSeInterface;
import zalritia.dm.devices.Touchboard2FirmwareFileConfiguration;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.DeviceManagerTray;
import zalritia.dm.ui.ITaskListener;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.TaskEventState;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class Touchboard2WindowsFirmwareUpdateThread extends Thread {

	private static final Logger logger = Logger.getLogger(
			Touchboard2WindowsFirmwareUpdateThread.class.getName());
	
	private JDialog owner = null;
	private Touchboard2FirmwareUpdater updater = null;
	private String deviceName = null;
	/**
	 * If null, run() reports failure without any DFU call. findTouchboard2Device replaces it with
	 * the reconnected device's IO.
	 */
	private Touchboard2DeviceIO touchboardIO = null;
	private Touchboard2FirmwareFileConfiguration firmwareConfig = null;
	
	private List<ITaskListener> listeners =
		new ArrayList<ITaskListener>();
	private List<IProgressListener> plisteners =
		new ArrayList<IProgressListener>();
	
	public Touchboard2WindowsFirmwareUpdateThread(
			JDialog owner,
			Touchboard2FirmwareUpdater updater,
			IPointerDevice device,
			Touchboard2FirmwareFileConfiguration firmwareConfig) {
		this.owner = owner;
		this.updater = updater;
		
		this.deviceName = device.getDisplayName();
		// The device's IO must be a Touchboard2DeviceIO, or the cast throws ClassCastException
		// during construction.
		this.touchboardIO = (Touchboard2DeviceIO) device.getDeviceIO();
		this.firmwareConfig = firmwareConfig;
	}

	/**
	 * An interruption only prints a stack trace; the sleep ends early and the polling loop
	 * continues.
	 */
	private void mysleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The inhibitor is started before the try block, so the stop in finally is paired with it even
	 * if a later step throws.
	 */
	public void run() {
		
		// Make sure the computer does not go to sleep while we update firmware.
		SleepInhibitor.getInstance().start();
		
		try {
			
			if(touchboardIO != null) {
				
				// This one event object is changed with setType and setMessage and fired again at
				// each stage, so a listener that keeps the reference sees the later values.
				FirmwareEvent event = new FirmwareEvent(
						FirmwareEventType.BOOTLOADER_REQUEST,
						DmResourceBundle.getString("BOOTLOADER_REQUESTED"));
				
				fireTask(event);
				
				// Pause automatic device discovery
				DeviceDiscoveryService.setPauseDiscovery(true);
				
				// Discovery is paused before the switch to DFU mode, so the device's disappearance
				// does not disturb the list; finally resumes it.
				touchboardIO.changeToDfuMode();

				// Disable balloon messages
				{
					DeviceManagerTray.INSTANCE.setEnabledBaloonMessages(false);
				}
				
				// This handle is passed to every later DfuSeInterface call, up to cleanUpAndClose
				// and switchBackToHID.
				long dfuDeviceHandle = DfuSeInterface.createDfuSeObject();
				
				String dfuDevice = DfuSeInterface.scanForDfuSeDevice(dfuDeviceHandle);
				
				// A null result and an empty result both count as not found. Scans repeat once a
				// second for up to 60 s, and the counter is used only in the log.
				int dfuAttempts = 0;
				long startFindingDfuDevice = System.currentTimeMillis();
				//Give the user 1 minute to try finding dfu device
				while((dfuDevice == null || dfuDevice.length() == 0) &&
						(System.currentTimeMillis() - startFindingDfuDevice) < 60000) {
					
					logger.info("Attempting to find bootloader device (attempt #"
							+ ++dfuAttempts + ")");
					
					dfuDevice = DfuSeInterface.scanForDfuSeDevice(dfuDeviceHandle);
					
					if(dfuDevice == null || dfuDevice.length() == 0)
						mysleep(1000);
				}
				
				// When no bootloader appears, this path ends with BOOTLOADER_NOT_FOUND and a
				// failure, and makes no further DfuSeInterface call.
				if(dfuDevice != null && dfuDevice.length() > 0) {

					logger.info("Found DFU Device: " + dfuDevice);
					
					boolean retByte =	DfuSeInterface.initializeDfuSeObject(
											dfuDeviceHandle,
											dfuDevice,
											firmwareConfig.getFilePath());
					
					logger.config("initializing DfuSe Object returned: " + retByte);
					
					// If initialization fails, nothing is erased; the run reports FAILED and
					// switches back to HID.
					if(retByte) {
						
						DfuSeInterface.eraseDFUDevice(dfuDeviceHandle);
						
						event.setType(FirmwareEventType.BOOTLOADER_FOUND);
						event.setMessage(DmResourceBundle.getString("BOOTLOADER_FOUND"));
						fireTask(event);
						
						// percentageDone is the value sent on the 0–200 scale.
						// dfuOperationStatusPercentDone holds the last percentage seen from
						// statuses other than code 3.
						int percentageDone = 0;
						int dfuOperationStatusPercentDone = 0;
						boolean operationStillRunning = true;
						boolean writeFailed = false;
						
						event.setType(FirmwareEventType.FIRMWARE_WRITE);
						event.setMessage(DmResourceBundle.getString("FIRMWARE_WRITE_STARTED"));
						fireTask(event);
						
						while(operationStillRunning) {
						
							fireProgressChanged(new ProgressEvent(percentageDone, 200));
							
							// Index 0 selects the branch below, index 1 must equal the constant
							// checked next, and index 2 is a percentage compared with 100.
							int[] varStatus = DfuSeInterface.getOperationStatus(dfuDeviceHandle);
							
							logger.config(String.format(
									"Current DFU Operation Status %d, %d, %d",
									varStatus[0], varStatus[1], varStatus[2]));
							
							// Any other value in the second status field ends the loop at once,
							// and the run is reported as failed.
							if(varStatus[1] == 0x12340000){
								
								// Code 3 sets progress absolutely; other codes add their change
								// since the last reading. For example, after code 3 has reached
								// 100, another code reporting 40 adds 40, giving 140.
								if(varStatus[0] == 3){
									percentageDone = varStatus[2];
								} else {
									int dfuucstatus = varStatus[2];
									if(dfuucstatus != dfuOperationStatusPercentDone) {
										percentageDone +=
											(dfuucstatus - dfuOperationStatusPercentDone);
									}
									dfuOperationStatusPercentDone = dfuucstatus;
								}
								
								logger.config("sending progess event with percentDone=" + percentageDone);
								fireProgressChanged(new ProgressEvent(percentageDone, 200));
								
								// At 100, code 3 stops the operation and reloads the file for a
								// new upgrade, and code 4 ends the loop. Any other code at 100
								// polls again at once without sleeping.
								if(varStatus[2] == 100) {
									
									if(varStatus[0] == 3) {
										
										// Stop operation that is currently performed and re-load 
										// the file and write again
										DfuSeInterface.stopCurrentOperation(dfuDeviceHandle);
										DfuSeInterface.loadDFUFileAndUpgrade(dfuDeviceHandle);
									} else if (varStatus[0] == 4) {
										
										operationStillRunning = false;
										
									    DfuSeInterface.stopCurrentOperation(dfuDeviceHandle);
									}
									
								} else {
									// Below 100, waits 100 ms before the next poll.
									mysleep(100);
								}
							}
							else {
								operationStillRunning = false;
								writeFailed = true;
							}
						}
						
						// Closes the handle on both the failure and success paths, before
						// switchBackToHID reuses that handle.
						DfuSeInterface.cleanUpAndClose(dfuDeviceHandle);
						
						if(writeFailed) {
							event.setType(FirmwareEventType.FAILED);
							event.setMessage(String.format(
									DmResourceBundle.getString("FIRMWARE_UPDATE_FAILED"), updater.getDeviceDisplayName()));
							fireTask(event);
							
							fireTaskFailed();
							
							DfuSeInterface.switchBackToHID(dfuDeviceHandle);
							// Returning here still runs the finally block.
							return;
						}
						
						event.setType(FirmwareEventType.WAIT_RESET);
						event.setMessage(DmResourceBundle.getString("WAIT_DEVICE_RESET"));
						fireTask(event);
						
						// The device is returned to HID mode before rediscovery starts.
						DfuSeInterface.switchBackToHID(dfuDeviceHandle);

						IPointerDevice updatedDevice = null;
						
						int deviceFindAttempts = 0;
						// Give the user 1 minute to try finding the touchboard2 device
						long startFindingDevice = System.currentTimeMillis();
						while(updatedDevice == null &&
								(System.currentTimeMillis() - startFindingDevice) < 60000) {
							
							logger.info("Attempting to find touchboard2 device (attempt #"
									+ ++deviceFindAttempts + ")");
							// Discovery is still paused at this point, so each attempt triggers it
							// explicitly before searching the list.
							DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();
							
							updatedDevice = findTouchboard2Device();
							if(updatedDevice == null)
								mysleep(1000);
						}
						
						// Success is reported only when a Touchboard2 reappears. Otherwise the
						// event keeps type WAIT_RESET with an error message, followed by a
						// failure.
						if(updatedDevice != null) {
							logger.info("Found Touchboard2 Device afterUpgrade update");
							fireTaskCompleted();
						}
						else {
							
							event.setType(FirmwareEventType.WAIT_RESET);
							event.setMessage(Touchboard2FirmwareUpdater.replaceNameKeyWithActualName(updater, (DmResourceBundle.getString("UPDATE_BASE_ERR_1"))));
							fireTask(event);
							
							fireTaskFailed();
						}
					}
					else {
						event.setType(FirmwareEventType.FAILED);
						event.setMessage(String.format(
								DmResourceBundle.getString("FIRMWARE_UPDATE_FAILED"), updater.getDeviceDisplayName()));
						fireTask(event);
						
						fireTaskFailed();
						
						DfuSeInterface.switchBackToHID(dfuDeviceHandle);
					}
					
				}
				else {
					event.setType(FirmwareEventType.BOOTLOADER_NOT_FOUND);
					event.setMessage(DmResourceBundle.getString("BOOTLOADER_NOT_FOUND"));
					fireTask(event);
					
					fireTaskFailed();
				}
			}
			else {
				
				// Without a device IO, the run fails before discovery is paused or DFU is touched;
				// finally still resets both.
				FirmwareEvent event = new FirmwareEvent(
						FirmwareEventType.FAILED,
						String.format(DmResourceBundle.getString("FIRMWARE_UPDATE_FAILED"), updater.getDeviceDisplayName()));
				fireTask(event);
				fireTaskFailed();
			}
		}
		catch (Exception e) {
			// An exception is only printed and sends no task event, so an updater waiting on task
			// events finishes only at its own timeout.
			e.printStackTrace();
		}
		finally {
			// Enable balloon messages
			{
				DeviceManagerTray.INSTANCE.setEnabledBaloonMessages(true);
			}
			
			// Re-enable automatic device discovery
			DeviceDiscoveryService.setPauseDiscovery(false);
			
			// If the computer was set to not go to sleep mode then re-enable the sleep.
			SleepInhibitor.getInstance().stop();
			
			// Cleared last, so no listener hears from this thread after run ends.
			listeners.clear();
			plisteners.clear();
		}
	}
	
	/**
	 * Returns the first connected Touchboard2 in list order, or null if there is none. It also
	 * replaces touchboardIO with that device's IO.
	 */
	private IPointerDevice findTouchboard2Device() {
		
		IPointerDevice updatedDevice = null;
		List<IPointerDevice> pointerDeviceList =
			InputDeviceListModel.getInstance().getPointerDeviceList();
		
		for(IDevice inputDevice : pointerDeviceList) {
			if(inputDevice.getDeviceType().isTouchboard2() && inputDevice.isConnected()) {
				updatedDevice = (IPointerDevice) inputDevice;
				touchboardIO = (Touchboard2DeviceIO) updatedDevice.getDeviceIO();
				break;
			}
		}
		
		return updatedDevice;
	}
	
	private void fireProgressChanged(ProgressEvent progressEvent) {
		
		for(IProgressListener listener : plisteners) {
			listener.progressChanged(progressEvent);
		}
	}
	
	private synchronized void fireTaskCompleted() {
		
		TaskEvent event= new TaskEvent(TaskEventState.TASK_COMPLETED);
		for(ITaskListener listener : listeners) {
			listener.taskPerformed(event);
		}
	}
	
	private synchronized void fireTaskFailed() {

		// Failure is sent as TASK_UNKNOWN; Touchboard2FirmwareUpdater treats any state other than
		// completed as failure.
		TaskEvent event = new TaskEvent(TaskEventState.TASK_UNKNOWN);
		for(ITaskListener listener : listeners) {
			listener.taskPerformed(event);
		}
	}
	
	/**
	 * Stage messages go through the updater, so they reach the updater's firmware listeners rather
	 * than this thread's lists.
	 */
	private void fireTask(FirmwareEvent event) {
		updater.fireUpdatePerformed(event);
	}
	
	/**
	 * A null listener is ignored and gives false. The same listener can be added twice and is then
	 * notified twice.
	 */
	public boolean addTaskListener(ITaskListener listener) {
		boolean result = false;
		
		if(listener != null) {
			result = listeners.add(listener);
		}
		
		return result;
	}
	
	public boolean addProgessListener(IProgressListener listener) {
		boolean result = false;
		
		if(listener != null)
			result = plisteners.add(listener);
		
		return result;
	}
	
	/**
	 * Removes only one occurrence of a listener added more than once.
	 */
	public boolean removeTaskListener(ITaskListener listener) {
		boolean result = false;
		
		if(listener != null)
			result = listeners.remove(listener);
		
		return result;
	}
	
	public boolean removeProgessListener(IProgressListener listener) {
		boolean result = false;
		
		if(listener != null)
			result = plisteners.remove(listener);
		
		return result;
	}
}
