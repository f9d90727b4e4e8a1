/*
 * Runs a firmware update for a Touchboard2 device by starting a worker thread and blocking until
 * that thread reports a result. update() checks the configuration and stops the device. It then
 * starts the Windows thread or the other update thread, registers itself as a task and progress
 * listener, and polls every 100 ms for up to 120 s. The thread's callbacks drive the shared state:
 * taskPerformed sets the flags that the polling loop reads, and progressChanged folds the thread's
 * progress into one running ProgressEvent for this updater's listeners and the optional panel.
 */
package zalritia.dm.firmware;

import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.devices.Touchboard2FirmwareFileConfiguration;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.ITaskListener;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.properties.Touchboard2FirmwareUpdatePanel;

import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class Touchboard2FirmwareUpdater extends FirmwareUpdater implements ITaskListener {
	
	/**
	 * Running total passed to firmware listeners; update() creates a new one before each thread
	 * starts, so progressChanged depends on update() having run first.
	 */
	private ProgressEvent totalProgressEvent = null;
	private static final Logger logger = Logger.getLogger(
			Touchboard2FirmwareUpdater.class.getName());
	
	private JDialog owner = null;
	private Touchboard2FirmwareUpdatePanel updatePanel = null;
	/**
	 * Set only by taskPerformed and reset at the start of each update(); the wait loop in update()
	 * reads it.
	 */
	private boolean updateCompleted = false;
	private boolean updateSuccess = false;
	/**
	 * Last cumulative work value seen from the Windows thread, kept so cumulative reports can be
	 * turned into deltas.
	 */
	private int windowsTotalWorkDone = 0;
	
	/**
	 * Outside Windows, each progress callback adds this fixed amount whatever the event carries.
	 */
	private static final int ESTIMATED_WORK_DONE_PER_DELAY = 1024;
	
	public Touchboard2FirmwareUpdater(
			IPointerDevice device, FirmwareFileConfiguration firmwareFileConfiguration) {
		// With no owner, an invalid firmware file produces no error dialog, and the thread gets a
		// null owner.
		this(null, device, firmwareFileConfiguration);
	}
	
	public Touchboard2FirmwareUpdater(
			JDialog owner, IPointerDevice device, FirmwareFileConfiguration firmwareFileConfiguration) {
		this(owner, null, device, firmwareFileConfiguration);
	}
	
	public Touchboard2FirmwareUpdater(
			JDialog owner, Touchboard2FirmwareUpdatePanel updatePanel,
			IPointerDevice device, FirmwareFileConfiguration firmwareFileConfiguration) {
		super(device, firmwareFileConfiguration);
		this.owner = owner;
		this.updatePanel = updatePanel;
	}

	@Override
	public boolean update() {
		
		fireUpdatePerformed(new FirmwareEvent(
				FirmwareEventType.STARTED,
				DmResourceBundle.getString("FIRMWARE_UPDATE_STARTED")));
		
		// An invalid configuration skips the device stop and the thread entirely and returns
		// false.
		boolean success = getFirmwareFileConfiguration().isValid();
		if(success) {
			
			stopDevice();
			// Reset so that a flag left over from an earlier run cannot end this run's wait early.
			updateCompleted = false;
			updateSuccess = false;
			if(OSdetection.isWindowsOS()) {
				
				windowsTotalWorkDone = 0;
				// The total of 200 matches the total the Windows thread puts in its own progress
				// events.
				totalProgressEvent = new ProgressEvent(0, 200);
				Touchboard2WindowsFirmwareUpdateThread thread =
						new Touchboard2WindowsFirmwareUpdateThread(
								owner,
								this,
								(IPointerDevice) getDevice(),
								(Touchboard2FirmwareFileConfiguration) getFirmwareFileConfiguration());
				
				// The panel is registered before this updater, so it hears each task event first.
				if(updatePanel != null)
					thread.addTaskListener(updatePanel);
				
				thread.addTaskListener(this);
				thread.addProgessListener(this);
				thread.start();
			}
			else {
				
				// For example, an image of 4096 bytes gives a total of 8192.
				int totalWork = getEstimatedAmountOfWork(
						(Touchboard2FirmwareFileConfiguration) getFirmwareFileConfiguration());
				
				totalProgressEvent = new ProgressEvent(0, totalWork);
				
				Touchboard2FirmwareUpdateThread thread =
						new Touchboard2FirmwareUpdateThread(
								owner,
								this,
								(IPointerDevice) getDevice(),
								(Touchboard2FirmwareFileConfiguration) getFirmwareFileConfiguration());
				
				if(updatePanel != null)
					thread.addTaskListener(updatePanel);
				
				thread.addTaskListener(this);
				thread.addProgessListener(this);
				thread.start();
			}
			
			// Use a 120 second timeout.
			long startTime = System.currentTimeMillis();
			// The loop ends when taskPerformed sets updateCompleted, or after 120000 ms. If time
			// runs out, updateSuccess is still false from the reset, so update() returns false
			// while the thread itself is left running.
			while(!updateCompleted && (System.currentTimeMillis() - startTime) < 120000) {
				sleep(100);
			}
			
			success = updateSuccess;
		}
		else if(owner != null)
			JOptionPane.showMessageDialog(
					owner,
					DmResourceBundle.getString("INVALID_FIRMWARE_FILE"),
					DmResourceBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		
		return success;
	}
	
	/**
	 * An interruption only prints a stack trace and ends the sleep early; the caller's loop
	 * carries on.
	 */
	private void sleep(long millisec) {
		try {
			Thread.sleep(millisec);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Return the estimated amount of work, twice the image size.
	 *
	 * @return the estimated work.
	 */
	public static int getEstimatedAmountOfWork(
			Touchboard2FirmwareFileConfiguration firmwareFileConfiguration) {
		int totalWork = firmwareFileConfiguration.getImageSize();
		// Doubling matches the Javadoc; an image of 1000 gives 2000.
		totalWork *= 2;
		
		System.out.println("getEstimatedAmountOfWork: totalWork="+totalWork);
		return totalWork;
	}
	
	

	/* (non-Javadoc)
	 * 
	 * @see zalritia.dm.firmware.FirmwareUpdater#getActualAmountOfWork()
	 */
	@Override
	public int getActualAmountOfWork() {
		// Always reports zero actual work.
		return 0;
	}

	/* (non-Javadoc)
	 * 
	 * @see zalritia.dm.firmware.FirmwareUpdater#getEstimatedWorkDonePerDelay()
	 */
	@Override
	public int getEstimatedWorkDonePerDelay() {
		return ESTIMATED_WORK_DONE_PER_DELAY;
	}

	/* (non-Javadoc)
	 * 
	 * @see zalritia.dm.firmware.FirmwareUpdater#disconnect()
	 */
	@Override
	public void disconnect() {
		
	}
	
	public void progressChanged(ProgressEvent progressEvent) {
		
		if(OSdetection.isWindowsOS()) {
			int totalWorkDone = progressEvent.getWorkDone();
			
			// Windows events carry cumulative work, so only the change is added: a previous 30 and
			// a new 45 add 15. A repeated value adds nothing.
			if(totalWorkDone != windowsTotalWorkDone) {
				totalProgressEvent.addWorkDone(totalWorkDone - windowsTotalWorkDone);
				windowsTotalWorkDone = totalWorkDone;
			}
		}
		else {
			totalProgressEvent.addWorkDone(ESTIMATED_WORK_DONE_PER_DELAY);
		}
		
		// Listeners hear nothing until some work has been counted.
		if(totalProgressEvent.getWorkDone() > 0)
			fireFirmwareProgressChanged(totalProgressEvent);
		
		if(updatePanel != null) {
			// Uses the incoming event's own total, not the running total: 50 of 200 gives 25.
			int progressValue =
				(int) ((double ) progressEvent.getWorkDone() /
						progressEvent.getTotalWork() * 100.0);
			updatePanel.setProgressBarValue(progressValue);
		}
	}

	/**
	 * Any state other than completed counts as failure. Both outcomes end the wait in update().
	 */
	public void taskPerformed(TaskEvent taskEvent) {
		if(taskEvent.getState().isTaskCompleted()) {
			logger.config("Task completed");
			updateCompleted = true;
			updateSuccess = true;
		}
		else {
			logger.config("Task failed");
			updateCompleted = true;
		}
	}
	
}
