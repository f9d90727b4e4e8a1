/*
 * Shows a checkbox table of devices that have firmware updates and runs the ticked updates on a
 * background thread. Checkbox edits feed selectionList through tableChanged. updateFirmware asks
 * the user to confirm, detaches the form from discovery callbacks and starts
 * FirmwareUpdaterThread. That thread downloads and extracts the firmware, runs one factory-built
 * updater per row, then rediscovers devices and deletes temporary files. It reports through
 * setters that post to the event dispatch thread. Discovery callbacks rebuild the table and tell
 * task listeners whether an update may start, and every overall-label text is kept for
 * getUpdateMessages.
 */
package zalritia.dm.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DeviceManager;
import zalritia.dm.DiscoveryListener;
import zalritia.dm.DiscoveryManager;
import zalritia.dm.IDevice;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.firmware.FirmwareUpdateHelper;
import zalritia.dm.firmware.FirmwareUpdater;
import zalritia.dm.firmware.FirmwareUpdaterFactory;
import zalritia.dm.firmware.Gen2HubFirmwareUpdater;
import zalritia.dm.firmware.Gen2WedgeFirmwareUpdater;
import zalritia.dm.firmware.IFirmware;
import zalritia.dm.firmware.IFirmwareUpdateListener;
import zalritia.dm.firmware.IUnzipListener;
import zalritia.dm.firmware.PointerDeviceFirmwareUpdater;
import zalritia.dm.firmware.PulseFirmwareUpdater;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class FirmwareUpdateForm extends JPanel implements DiscoveryListener, IUnzipListener, TableModelListener {

	private static final Logger logger = Logger.getLogger(FirmwareUpdateForm.class.getName());
	
	private FirmwareUpdateHelper firmwareUpdateHelper;
	private FirmwareUpdateTableModel firmwareUpdateTableModel;
	/**
	 * Rows whose checkbox is ticked in the current table model; emptied whenever updateTableModel
	 * installs a new model.
	 */
	private FirmwareUpdateRowList selectionList = new FirmwareUpdateRowList();
	/**
	 * Told when discovery starts or finishes and when an update run completes, on whichever thread
	 * fires the event.
	 */
	private List<ITaskListener> taskListeners = new ArrayList<ITaskListener>();
	/**
	 * Collects each text shown on the overall label, one CRLF-terminated line per message,
	 * appended only from the event dispatch thread.
	 */
	private StringBuilder messageStringBuilder = new StringBuilder();
	/**
	 * Written by the worker thread while an updater runs and read on the event dispatch thread by
	 * the label setters to substitute the device name; null outside the update loop.
	 */
	private FirmwareUpdater currentUpdater = null;
	
	public FirmwareUpdateForm(FirmwareUpdateHelper firmwareUpdateHelper) {
		logger.info("In Firmware Update Form");
		this.firmwareUpdateHelper = firmwareUpdateHelper;
		this.firmwareUpdateHelper.addArchiverListener(this);
		DiscoveryManager.addDiscoveryListener(this);
		
		// initComponents must run before myInit, because myInit installs the table model and hides
		// the progress widgets it creates.
		initComponents();
		myInit();
	}
	
	/**
	 * Callback function from IUnzipListener
	 */
	public void extractingFile(String file) {
		setOverallLabelText(
			String.format("%s %s...", DmResourceBundle.getString("EXTRACTING"), file));
	}
	
	/**
	 * Callback function from IUnzipListener
	 */
	public void unzipCompleted(String file) {
		// Unlike the other unzip callbacks, the DONE_EXTRACTING resource is used as the format
		// string itself, with the file name as its argument.
		setOverallLabelText(String.format(DmResourceBundle.getString("DONE_EXTRACTING"), file));
	}

	/**
	 * Callback function from IUnzipListener
	 */
	public void unzipFailed(String file) {
		setOverallLabelText(String.format("%s %s", DmResourceBundle.getString("ERROR_EXTRACTING"), file));
	}

	/**
	 * Callback function from IUnzipListener
	 */
	public void unzipStarted(String file) {
		setOverallLabelText(String.format("%s %s...", DmResourceBundle.getString("EXTRACTING"), file));
	}

	/**
	 * Called from the worker thread as well, so off the event dispatch thread it re-posts itself
	 * there; validate and repaint let the layout take up or release the widgets' space.
	 */
	public void showProgress(final boolean visible) {
		if (SwingUtilities.isEventDispatchThread() == false) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showProgress(visible);
				}
			});
		} else {
			labelText.setVisible(visible);
			progressBar.setVisible(visible);
			overallLabelText.setVisible(visible);
			overallProgressBar.setVisible(visible);
			validate();
			repaint();
		}
	}
	
	/**
	 * Returns true only when the worker thread was started; an empty selection, a cancelled dialog
	 * or a running receiver class session all return false.
	 */
	public boolean updateFirmware() {
		boolean firmwareUpdateStarted = false;
		
		if (selectionList.size() > 0) {
			String versions = selectionList.getVersions(", ");
			int response = JOptionPane.showConfirmDialog(
					this,
					DmResourceBundle.getString("FIRMWARE_UPDATE_DOWNLOAD_INSTALL")+"\r\n" + versions,
					DmResourceBundle.getString("FIRMWARE_UPDATES"),
					JOptionPane.OK_CANCEL_OPTION);
			
			if (response == JOptionPane.OK_OPTION) {
				ReceiverServiceManager rsvm = ReceiverServiceManager.getInstance();
				// An update is refused while ReceiverServiceManager reports a class running; only
				// a warning is shown.
				if (rsvm.isClassRunning()) {
					JOptionPane.showMessageDialog(
						this,
						DmResourceBundle.getString("FIRMWARE_SESSION_WARNING"),
						DmResourceBundle.getString("FIRMWARE_UPDATES"),
						JOptionPane.WARNING_MESSAGE);
				} else {
					// Detached first so discovery callbacks no longer rebuild the table or fire
					// task events into this form while the update runs.
					DiscoveryManager.removeDiscoveryListener(this);
					// The worker builds its own FirmwareUpdateRowList from selectionList, so the
					// loop walks that list rather than the live selection.
					new FirmwareUpdaterThread(selectionList, "Firmware Updater Thread").start();
					firmwareUpdateStarted = true;
				}
			}
		} else {
			JOptionPane.showMessageDialog(
				this, 
				DmResourceBundle.getString("FIRMWARE_UPDATE_SELECT_DEVICE"), 
				DmResourceBundle.getString("FIRMWARE_UPDATES"),
				JOptionPane.INFORMATION_MESSAGE);	
		}
		
		return firmwareUpdateStarted;
	}
	
	public boolean addTaskListener(ITaskListener listener) {
		return taskListeners.add(listener);		
	}
	
	public boolean removeTaskListener(ITaskListener listener) {
		return taskListeners.remove(listener);
	}
	
	public String getUpdateMessages() {
		return messageStringBuilder.toString();
	}

	/********************************************************************************
	 * 
	 * Implementation of the TableModelListener interface
	 * 
	 ********************************************************************************/
	
	public void tableChanged(TableModelEvent e) {
		// Only UPDATE events on column 0, the checkbox column, change the selection; a ticked row
		// is added, and an unticked or null cell removes the row.
		if (e.getType() == TableModelEvent.UPDATE) {
			int row = e.getFirstRow();
			int column = e.getColumn();	
			if (column == 0) {
				Boolean checked = (Boolean) firmwareUpdateTableModel.getValueAt(row, column);
				if (checked != null && checked == Boolean.TRUE) {
					selectionList.add(firmwareUpdateTableModel.getFirmwareUpdateRow(row));
				} else {
					selectionList.remove(firmwareUpdateTableModel.getFirmwareUpdateRow(row));
				}
			}
		}
	}

	/**
	 * Worker that runs the whole update sequence on its own thread and listens to both download
	 * progress and updater events.
	 */
	class FirmwareUpdaterThread implements Runnable, IFirmwareUpdateListener {

		private FirmwareUpdateRowList firmwareUpdateList;
		private Thread firmwareUpdateThread;
		private String name;
		/**
		 * Sum of per-update work reported so far, measured against totalEstimatedAmoutOfWork to
		 * drive the overall bar.
		 */
		private int estimatedAmoutOfWorkDone;
		private int totalEstimatedAmoutOfWork;
		/**
		 * True while downloading, which keeps download progress off the overall bar.
		 */
		private boolean downloadStarted = false;
		/**
		 * Last workDone seen within the current update, so each event adds only its increment to
		 * the overall total.
		 */
		private int prevWorkDone = 0;  //Hack for computing progress bar
		
		public FirmwareUpdaterThread(FirmwareUpdateRowList firmwareUpdateList, String name) {
			this.firmwareUpdateList = new FirmwareUpdateRowList(firmwareUpdateList);
			this.name = name;
		}

		/**
		 * Any previous thread is waited on before a new one is created.
		 */
		public void start() {
			if (firmwareUpdateThread != null) {
				stop();
			}

			firmwareUpdateThread = new Thread(this, name);
			firmwareUpdateThread.start();
		}

		/**
		 * Does not interrupt; it waits up to 100 ms for run to end and then drops the reference.
		 */
		public void stop() {
			if (firmwareUpdateThread != null) {
				try {
					// join for at most 100 ms in case run() hasn't finished.
					firmwareUpdateThread.join(100);
				} catch (Exception ex) {
					logger.info("Interrupted while attempting to shut down FirmwareUpdaterThread" + ex.getMessage());
				}

				firmwareUpdateThread = null;
			}
		}
		
		/**
		 * Callback function from IFirmwareUpdateListener
		 */
		public void progressChanged(ProgressEvent evt) {
			// Per-update bar as a percentage, e.g. 30 of 120 units gives 25.
			int value = (int)(((double)evt.getWorkDone() / (double)evt.getTotalWork()) * (double)100);
			setProgressBarValue(value);
			
			if(!downloadStarted){
				//Only the work done since the previous event is added to the overall progress;
				//the counter restarts once an update reports its total work as done.
				int workDone = evt.getWorkDone() - prevWorkDone; 
				// Example: prevWorkDone 0, event 40 of 100 adds 40 and stores 40; next event 100
				// of 100 adds 60 and resets to 0, so the next updater counts from zero. With an
				// estimated total of 200 the overall bar then shows 50.
				if(evt.getWorkDone() >= evt.getTotalWork())
					prevWorkDone = 0;
				else
					prevWorkDone = evt.getWorkDone();
				estimatedAmoutOfWorkDone += workDone;
				value = (int)(((double)estimatedAmoutOfWorkDone / (double)totalEstimatedAmoutOfWork) * (double)100);
				setOverallProgressBarValue(value);
			}
		}
		
		/**
		 * Callback function from IFirmwareUpdateListener
		 */
		public void validationPerformed(FirmwareEvent evt) {	
			// Validation messages go only to the per-device label.
			setLabelText(evt.getMesssage());
		}
		
		/**
		 * Callback function from IFirmwareUpdateListener
		 */
		public void updatePerformed(FirmwareEvent evt) {
			// Start, completion and failure messages are format strings that take the device
			// display name; they go to both labels, so they are also recorded in the update
			// messages.
			if (evt.getType().isStarted() || evt.getType().isCompleted() || evt.getType().isFailed()) {
				String msg = String.format(evt.getMesssage(), currentUpdater.getDeviceDisplayName());
				setLabelText(msg);
				setOverallLabelText(msg);
			} else if (evt.getType().isBootloaderRequestFailed() || evt.getType().isBootloaderNotFound()) {
				setLabelText(evt.getMesssage());
				setOverallLabelText(evt.getMesssage());
			} else { 
				setLabelText(evt.getMesssage());
			}
		}
		
		public void run() {
			try {
				// The sleep inhibitor, the helper's started flag and the discovery pause are all
				// undone in the finally block, even when an exception escapes.
				SleepInhibitor.getInstance().start();
				FirmwareUpdateHelper.getInstance().setFirmwareUpdateStarted(true);
				showProgress(true);
				setOverallLabelText(DmResourceBundle.getString("DOWNLOADING_FIRMWARE_FILE"));

				// Download and extract the latest firmware
				firmwareUpdateHelper.addDownloadProgressListeners(this);
				// Set just before the download so its progress events update only the per-device
				// bar.
				downloadStarted = true;
				if (firmwareUpdateHelper.downloadFirmwareUpdates()) {
					downloadStarted = false;
					firmwareUpdateHelper.removeDownloadProgressListeners(this);
					if (firmwareUpdateHelper.extractFirmwareUpdates()) {
						// Automatic discovery stays paused while devices are being flashed.
						DeviceDiscoveryService.setPauseDiscovery(true);
						estimatedAmoutOfWorkDone = 0;
						// Counters are reset before the loop so the overall bar starts from zero
						// for this run.
						totalEstimatedAmoutOfWork = computeTotalEstimatedAmountOfWork(firmwareUpdateList);
						for (FirmwareUpdateRow row : firmwareUpdateList) {
							// A row with a note file is skipped only if the user cancels the note
							// dialog.
							if (row.getFirmware().doesNoteFileExist()) {
								if (!showNoteFileAskToContinue(row))
									continue; //Skip this firmware  
							}
							// Path is the dm.user property plus the firmware's hex file name, with
							// backslashes turned into the platform separator, e.g. fw\a.hex
							// becomes fw/a.hex on Unix-like systems.
							String hexFilePath = DeviceManager.getProperty("dm.user")+row.getFirmware().getHexFile();
							hexFilePath = hexFilePath.replace("\\", File.separator);
							FirmwareUpdater updater = 
								FirmwareUpdaterFactory.create(row.getDevice(), hexFilePath, row.getFirmware().getRevision());
							// The factory returns null when it cannot build an updater; its error
							// message is then shown on both labels and the loop continues.
							if (updater != null) {
								String msg = String.format(DmResourceBundle.getString("FIRMWARE_UPDATING_TO_REVISION"), updater.getDeviceDisplayName(),row.getFirmware().getRevision());
								setLabelText(msg);
								// Set before the listener is added so updatePerformed and the
								// label setters can resolve the device name during update().
								currentUpdater = updater;
								updater.addListener(this);
								updater.update();
								updater.removeListener(this);		
							} else {
								setLabelText(FirmwareUpdaterFactory.getErrorMessage());
								setOverallLabelText(FirmwareUpdaterFactory.getErrorMessage());
							}
						}
						// Cleared so later status texts are shown without device-name
						// substitution.
						currentUpdater = null;
						setOverallLabelText(DmResourceBundle.getString("DEVICE_DISCOVERY_STARTED"));
						// discover and connect to all available receivers
					  	DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();
					  	
					  	// remove the temporary files used during the firmware update process
						setOverallLabelText(DmResourceBundle.getString("REMOVE_TEMPORARY_FILES"));
						firmwareUpdateHelper.deleteTemporaryFirmwareUpdateFiles();
					} else {
						setOverallLabelText(DmResourceBundle.getString("FIRMWARE_EXTRACT_FAILED"));					
					}
				} else {
					downloadStarted = false;
					setOverallLabelText(DmResourceBundle.getString("FIRMWARE_UPDATE_FILE_DOWNLOAD_ERROR"));
				}
				// Shown in every branch, including download and extract failures, so the failure
				// text is replaced on the label but stays in the recorded messages.
				setOverallLabelText(DmResourceBundle.getString("FIRMWARE_UPDATE_COMPLETE"));
				showProgress(false);
				// Fired on the worker thread.
				fireTaskPerformed(new TaskEvent(TaskEventState.TASK_COMPLETED));
			} finally {
				SleepInhibitor.getInstance().stop();
				DeviceDiscoveryService.setPauseDiscovery(false);
				FirmwareUpdateHelper.getInstance().setFirmwareUpdateStarted(false);
				stop();
			}
		}
		
		/**
		 * Shows only the first line of the note file. Only CANCEL_OPTION stops the install, so
		 * closing the dialog continues. Read errors are printed and the install continues.
		 */
		private boolean showNoteFileAskToContinue(FirmwareUpdateRow row) {
			boolean continueInstall = true;
			String noteFilePath = DeviceManager.getProperty("dm.user")+row.getFirmware().getNoteFile();
			noteFilePath = noteFilePath.replace("\\", File.separator);
			File noteFile = new File(noteFilePath);
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			if(noteFile.exists()) {
				try {
					fileReader = new FileReader(noteFile);
					bufferedReader = new BufferedReader(fileReader);
					String text = bufferedReader.readLine();
					int result = JOptionPane.showConfirmDialog(
						null, 
						"\n"+text+"\n\n\n"+DmResourceBundle.getString("FIRMWARE_UPDATE_DOWNLOAD_INSTALL")+"\n",
						DmResourceBundle.getString("FIRMWARE_UPDATES"),
						JOptionPane.OK_CANCEL_OPTION);
					if(result == JOptionPane.CANCEL_OPTION)
						continueInstall = false;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();	
				} finally {
					// Closing the BufferedReader also closes the FileReader it wraps.
					if(bufferedReader != null)
						try { bufferedReader.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
			//If the file doesn't exist, we return true, to continue.
			return continueInstall;
		}
		
		/**
		 * Sums the per-row estimates over the worker's row list to give the denominator of the
		 * overall bar.
		 */
		private int computeTotalEstimatedAmountOfWork(FirmwareUpdateRowList list) {
			int totalEstimatedTime = 0;
			
			for (FirmwareUpdateRow row : firmwareUpdateList) {
				DeviceType devType = row.getDevice().getDeviceType();
				// A revision with this prefix is estimated as DB_RFCOM whatever the device
				// reports.
				if (row.getFirmware().getRevision().startsWith("4000816")) {
					devType = DeviceType.DB_RFCOM;
				}
				totalEstimatedTime += getEstimatedAmountOfWork(devType);
			}
			
			return totalEstimatedTime;
		}
		
		/**
		 * Maps a device type to its updater's estimate; Gen2HID uses the Gen2 wedge estimate and
		 * any unmatched type contributes 0.
		 */
		private int getEstimatedAmountOfWork(DeviceType devType) {
			int amount = 0;
			
			if (devType.isMobi() || devType.isRFCommHub() || devType.isDualWhiteboard() || devType.isDBRFCom()) {
				amount = PointerDeviceFirmwareUpdater.getEstimatedAmountOfWork(devType);
			} else if (devType.isReceiverGen3()) {
				amount = PulseFirmwareUpdater.getEstimatedAmountOfWork();
			} else if (devType.isCpsRfGen2Stick()) {
				amount = Gen2HubFirmwareUpdater.getEstimatedAmountOfWork(devType);
			} else if(devType.isGen2Wedge()) {
				amount = Gen2WedgeFirmwareUpdater.getEstimatedAmountOfWork(devType);
			} else if (devType.isGen2HID()) {
				amount = Gen2WedgeFirmwareUpdater.getEstimatedAmountOfWork(devType);
			}
			
			return amount;
		}
	}

	/**
	 * Loads the table from the helper's current device/firmware map and hides the progress widgets
	 * until an update runs.
	 */
	private void myInit() {
		updateTableModel(firmwareUpdateHelper.getDeviceFirmwareTable());
		showProgress(false);
	}
	
	private void appendMessages(String msg) {
		messageStringBuilder.append(msg + "\r\n");
	}
	
	/**
	 * currentUpdater is read when the Runnable runs on the event dispatch thread, not when the
	 * call is made.
	 */
	private void setLabelText(final String text) {
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String testString = text;
				if(currentUpdater != null)
					testString = FirmwareUpdater.replaceNameKeyWithActualName(currentUpdater, text);
				labelText.setText(testString);
			}
		});
	}
	
	private void setProgressBarValue(final int value) {
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setValue(value);
			}
		});
	}

	private void setOverallProgressBarValue(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				overallProgressBar.setValue(value);
			}
		});
	}
	
	/**
	 * Same substitution as setLabelText, and the shown text is also appended to the message log.
	 */
	private void setOverallLabelText(final String text) {	
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String testString = text;
				if(currentUpdater != null)
					testString = FirmwareUpdater.replaceNameKeyWithActualName(currentUpdater, text);
				appendMessages(testString);
				overallLabelText.setText(testString);
			}
		});
	}

	/**
	 * Listeners run synchronously on the calling thread, in the order they were added.
	 */
	private void fireTaskPerformed(TaskEvent evt) {
		for (ITaskListener listener : taskListeners) {
			listener.taskPerformed(evt);
		}
	}
	
	/********************************************************************************
	 * 
	 * Implementation of the DiscoveryListener methods.
	 * 
	 ********************************************************************************/
	
	public void discoveryStarted() {
		// Starting an update is disabled while discovery runs.
		TaskEvent taskEvent = new TaskEvent();
		taskEvent.setCanStart(false);
		fireTaskPerformed(taskEvent); 		
	}

	/**
	 * An update may start only when the refreshed device/firmware table is non-empty.
	 */
	public void discoveryFinished() {
		//Re-check the tables once done
		final Hashtable<IDevice, IFirmware> ht = firmwareUpdateHelper.checkForFirmwareUpdates().getDeviceFirmwareTable();
		
		// Detached from the old model first, so checkbox edits made before the new model is
		// installed no longer change the selection.
		updateFirmwareTable.getModel().removeTableModelListener(this);
		TaskEvent taskEvent = new TaskEvent();
		if (ht.isEmpty()) { 
			taskEvent.setCanStart(false);
		} else {
			taskEvent.setCanStart(true);
		}
		
		fireTaskPerformed(taskEvent); 

		//Update the table model on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateTableModel(ht);
			}
		});
	}

	/********************************************************************************
	 * 
	 * Other helper methods
	 * 
	 ********************************************************************************/
	
	private void updateTableModel(Hashtable<IDevice, IFirmware> ht) {
		// The old rows belong to the replaced model, so the selection starts empty.
		selectionList.clear();
		firmwareUpdateTableModel = new FirmwareUpdateTableModel(ht);
		updateFirmwareTable.setModel(firmwareUpdateTableModel);
		// The listener is attached to the new model after setModel, so selection tracking follows
		// that model.
		updateFirmwareTable.getModel().addTableModelListener(this);
	}
	
	private JScrollPane scrollPane1;
	private JTable updateFirmwareTable;
	private JPanel panel1;
	private JLabel labelText;
	private JProgressBar progressBar;
	private JLabel overallLabelText;
	private JProgressBar overallProgressBar;

	private void initComponents() {
		scrollPane1 = new JScrollPane();
		updateFirmwareTable = new JTable();
		panel1 = new JPanel();
		labelText = new JLabel();
		progressBar = new JProgressBar();
		overallLabelText = new JLabel();
		overallProgressBar = new JProgressBar();

		//======== this ========
		CellConstraints cc = new CellConstraints();
		// Five columns and seven rows: the table sits in the growing centre cell at row 3, and the
		// status panel at row 5.
		setLayout(new FormLayout(
			"default, $lcgap, default:grow, $lcgap, default",
			"default, $lgap, fill:default:grow, 2*($lgap, default)"));

		//======== scrollPane1 ========
		{
			scrollPane1.setViewportView(updateFirmwareTable);
		}
		add(scrollPane1, cc.xy(3, 3));

		//======== panel1 ========
		{
			// Labels occupy rows 1 and 5 and span from the 10dlu margin to the centre column; the
			// two bars sit in the centre column at rows 3 and 7, indented by that margin.
			panel1.setLayout(new FormLayout(
				"10dlu, $lcgap, default:grow, $lcgap, 10dlu",
				"3*(default, $lgap), default"));
			panel1.add(labelText, cc.xywh(1, 1, 3, 1));
			panel1.add(progressBar, cc.xy(3, 3));
			panel1.add(overallLabelText, cc.xywh(1, 5, 3, 1));
			panel1.add(overallProgressBar, cc.xy(3, 7));
		}
		add(panel1, cc.xy(3, 5));
	}
}
