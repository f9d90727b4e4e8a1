/*
 * Finds, downloads and unpacks firmware updates for connected devices through one shared instance.
 * A check downloads an XML descriptor from the configured server path into the user directory and
 * parses it into `updates` under `lck`. It then matches connected serial, USB, simulated and
 * RFComm hub devices against it to build a device-to-firmware table. The Swing entry points move
 * onto the event thread, run the check on a worker thread, then return to the event thread to show
 * messages or open the wizard. The zip named by the descriptor is then downloaded with retries and
 * progress events, and extracted or deleted through Archiver; these zip steps rely on an earlier
 * successful check having loaded `updates`.
 */
package zalritia.dm.firmware;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DeviceManager;
import zalritia.dm.IDevice;
import zalritia.dm.RFCommHub;
import zalritia.dm.connections.USBRFCommDeviceIO;
import zalritia.dm.deviceapi.xml.DMSerializer;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.ui.FirmwareUpdateWizard;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * FirmwareUpdateHelper helps to search and download firmware updates
 */
public class FirmwareUpdateHelper {

    private static final Logger logger = Logger.getLogger(FirmwareUpdateHelper.class.getName());
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static FirmwareUpdateHelper firmwareUpdateHelper = new FirmwareUpdateHelper();
    /**
     * Replaced on the event thread with the table from the latest check result;
     * getDeviceFirmwareTable hands out copies.
     */
    private Hashtable<IDevice, IFirmware> deviceFirmwareTable = new Hashtable<IDevice, IFirmware>();	
	private static final String URL_SEPARATOR = "/";
	private FirmwareUpdates updates;
	private FirmwareUpdateWizard fwuWizard;
	/**
	 * At most one of parentDialog and parentFrame is set by the lookForFirmwareUpdate overload
	 * that ran last; the wizard is built on whichever is non-null.
	 */
	private Dialog parentDialog;
	private Frame parentFrame;
	/**
	 * Volatile, so a value set through setFirmwareUpdateStarted on one thread is seen by
	 * lookForFirmwareUpdateWizard on the event thread.
	 */
	private volatile boolean fwuStarted = false;
	/**
	 * Guards reads and writes of `updates`, which a worker thread assigns while other threads read
	 * it.
	 */
	private Object lck = new Object();
	/**
	 * Serializes every transfer in downloadFile, so concurrent downloads run one after another
	 * instead of in parallel.
	 */
	private Object downloadLock = new Object();	
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIME_OUT = 10 * 1000; // 10 sec
    /**
     * Called on whatever thread runs downloadFile, once per chunk read when the file size is
     * known.
     */
    protected List<IProgressListener> listeners = new ArrayList<IProgressListener>();
    private static final int MAX_ATTEMPTS = 3;
	
    private FirmwareUpdateHelper()
    {
    }
    
	public static FirmwareUpdateHelper getInstance() {
		return firmwareUpdateHelper;
	}

	/**
	 * Runs a full synchronous check that includes a network download, so it can block for the
	 * timeouts. It returns false without checking while the wizard is showing.
	 */
	public boolean isFirmwareUpdateAvailable()
	{
        boolean updatesFound = false;
        
        if (!isFirmwareUpdateWizardVisible()){
        	updatesFound = checkForFirmwareUpdates().getState().isSuccess();
        }
        
        return updatesFound;
	}
	
	/**
	 * Search the update server for firmware updates.  Found updates, if any, are 
	 * made available for download.
	 * 
	 * @param parent the owning Dialog to show errors
	 * @param title the title to show for errors
	 * @param isSilent true to suppress success/failure messages, false to show message
	 */
	public void lookForFirmwareUpdate(final Dialog parent, final String title, final boolean isSilent)
	{
	      // Off the event thread the call re-posts itself, so the field writes and dialogs below
	      // always happen on the event thread.
	      if (!SwingUtilities.isEventDispatchThread()) 
	      {
	          SwingUtilities.invokeLater(new Runnable()
	          {
	              public void run()
	              {
	              	lookForFirmwareUpdate(parent, title, isSilent);
	              }
	          });
	      }
	      else
	      {
	    	  // Clearing the frame makes the wizard created later use this dialog as owner.
	    	  parentDialog = parent;
	    	  parentFrame = null;
	    	  lookForFirmwareUpdateWizard(parent, title, isSilent);
	      }
	}

	
	/**
	 * Search the update server for firmware updates.  Found updates, if any, are 
	 * made available for download.
	 * 
	 * @param parent the owning Frame to show errors
	 * @param title the title to show for errors
	 * @param isSilent true to suppress success/failure messages, false to show message
	 */
	public void lookForFirmwareUpdate(final Frame parent, final String title, final boolean isSilent)
	{
	      if (!SwingUtilities.isEventDispatchThread()) 
	      {
	          SwingUtilities.invokeLater(new Runnable()
	          {
	              public void run()
	              {
	            	  lookForFirmwareUpdate(parent, title, isSilent);
	              }
	          });
	      }
	      else
	      {
	    	  // Mirror of the dialog overload; clearing the dialog matters because wizard creation
	    	  // tries the dialog first.
	    	  parentFrame = parent;
	    	  parentDialog = null;
	    	  lookForFirmwareUpdateWizard(parent, title, isSilent);
	      }
	   }
	
	public Hashtable<IDevice, IFirmware> getDeviceFirmwareTable(){

		// putAll copies the entries into a new table, so callers can't change the shared one; the
		// device and firmware objects themselves are shared.
		Hashtable<IDevice, IFirmware> tempFwtable = new Hashtable<IDevice, IFirmware>();
		tempFwtable.putAll(deviceFirmwareTable);
		
		return tempFwtable;
	}

	public FirmwareUpdates getFirmwareUpdates()
	{
		synchronized(lck)
		{
			return updates;
		}
	}
	
	/**
	 * A size of -1 means progress events are never fired.
	 */
	public boolean downloadFile(String url, String localFilePath)
	{
		return downloadFile(url, localFilePath, -1, MAX_ATTEMPTS);
	}
	
	public boolean downloadFile(String url, String localFilePath, int filesize, int attempts)
	{
		boolean downloaded_ok = false;

		// A null or "" argument returns false before any attempt is made.
		if(isNullOrEmpty(url) || isNullOrEmpty(localFilePath))
			return downloaded_ok;
		
		int ix = 0;
		// Retries until one attempt succeeds or `attempts` runs out; zero or negative attempts
		// return false. Example: with 3 attempts where the first two throw IOException, the third
		// pass returns true.
		while(downloaded_ok == false && ix < attempts)
		{
			InputStream rwc = null;
			FileOutputStream afos = null;
			
			logger.info("INFO: Searching for " + url);
			try {
				URL u = new URL(url);
				logger.info("Opening connection to " + url + "...");
				
				// The lock is held for the whole transfer, timeouts included, so another caller
				// waits until this download finishes.
				synchronized(downloadLock){
					URLConnection urlC = u.openConnection();
					urlC.setConnectTimeout(TIME_OUT);
					urlC.setReadTimeout(TIME_OUT);
					rwc = urlC.getInputStream();
					// Truncates any existing file, so each retry starts the local copy again from
					// empty.
					afos = new FileOutputStream(localFilePath);
	
					int k = 0;
					int b_read = 0;
					byte[] b = new byte[ 16384 ];
					
					try {
	            		int previousProgess = 0;
	            		ProgressEvent progress = new ProgressEvent(0, filesize);
	            		
	            		// Read the input and write the output
	            		// until end of input is signaled
	            		// by a return value of -1 (a count of 0
	            		// is possible and valid).
	            		while ((k = rwc.read(b)) != -1)
	            		{
	            			afos.write(b, 0, k);
	            			b_read += k;
	            			// Progress is reported only when the expected size is known and
	            			// positive.
	            			if (filesize > 0)
	            			{
	            				progress.setWorkDone(b_read);
			        			// Example: 8192 of 65536 bytes gives 12; the log line appears only
			        			// when this whole percentage changes, but listeners get every
			        			// chunk.
			        			int percentage = (int)((double) progress.getWorkDone() / progress.getTotalWork() * 100.00);
			        			if (percentage != previousProgess)
			        			{
			        				logger.info("File download is " + percentage + "% complete.");
			        				previousProgess = percentage;
			        			}
			        			
	            				fireProgressChanged(progress);
	            			}
	        			
	            		}
	        			
	            	}
					finally{
	            		// Closes the streams even when a read fails; the exception then reaches
	            		// the outer catch and the attempt counts as failed.
	            		if(rwc != null)
	            			rwc.close();
	            		if(afos != null)
	            			afos.close();
	            	}
					
	        		logger.info("INFO : " + b_read + " byte(s) downloaded");
	        		// Reached only after the stream ends and both closes succeed.
	        		downloaded_ok = true;
        		}
			} catch (IOException e) {
				// MalformedURLException is an IOException too, so a bad URL is logged and retried
				// until the attempts run out.
				logger.warning(e.toString());
			}
			
			ix++;
		}
		
		return downloaded_ok;
	}

	
	public boolean downloadFirmwareUpdates()
	{
		boolean downloadSuccess = false;
		// The path is "" when no descriptor has been loaded.
		String localZipFilePath = this.getLocalZipFile();
		
		// Without a loaded descriptor there is no zip to fetch, so the result stays false.
		if(this.getFirmwareUpdates()!=null){
			downloadSuccess = this.downloadFile(this.getFirmwareUpdates().getZipFilePath(), localZipFilePath, 
					                            this.getFirmwareUpdates().getZipFileSize(), MAX_ATTEMPTS);
		}
		
		return downloadSuccess;
	}
	
	public boolean extractFirmwareUpdates()
	{
		boolean unzipSuccess = false;
		String localZipFilePath = this.getLocalZipFile();
		
		File zipFile = new File(localZipFilePath);
		if(zipFile.exists()){
			unzipSuccess = Archiver.unzip(zipFile);
		}
		
		return unzipSuccess;
	}
	
	/**
	 * Remove the temporary files created by the firmware update process.
	 */
	public void deleteTemporaryFirmwareUpdateFiles() {
		// Missing files are skipped by deleteFile; the zip path comes from the descriptor
		// currently loaded.
		this.deleteFile(this.getLocalXmlUpdateFile());
		this.deleteFile(this.getLocalZipFile());
		Archiver.delete();
	}
	
	/**
	 * Add an archive listener to receive progress update events.
	 */
	public boolean addArchiverListener(IUnzipListener listener) {
		return Archiver.add(listener);
	}
	
	/**
	 * Remove an archive listener to receive progress update events.
	 */
	public boolean removeArchiverListener(IUnzipListener listener) {
		return Archiver.remove(listener);
	}
	
	/**
	 * States are chosen in this order: descriptor download failed, parse gave null, no connected
	 * devices, otherwise the outcome of findUpdateableDevices.
	 */
	public FirmwareUpdateResult checkForFirmwareUpdates()
	{
		FirmwareUpdateResult fwuResult = new FirmwareUpdateResult();
		String serverPath = StoredPreferencesManager.getPreferences().getServerPath();
		String serverXmlFile = serverPath + "dm670FirmwareUpdates.xml";
		String localXmlFile = DeviceManager.getProperty("dm.user") + "dm670FirmwareUpdates.xml";
		
		if (!downloadFile(serverXmlFile, localXmlFile))
		{
			fwuResult.setState(FirmwareUpdateState.DOWNLOAD_FAILED);
		}
		else
		{
			FirmwareUpdateSerializer reader = new FirmwareUpdateSerializer(new DMSerializer());
			
			synchronized(lck)
			{
				// Each successful download replaces the shared descriptor, even with null when
				// parsing yields nothing.
				updates = (FirmwareUpdates) reader.deserialize(new File(localXmlFile));
			}
			
			if (getFirmwareUpdates() == null)
			{
				fwuResult.setState(FirmwareUpdateState.READ_FAILED);
			}
			else if(!this.hasConnectedDevices())
			{
				fwuResult.setState(FirmwareUpdateState.NO_CONNECTED_DEVICES);
			}
			else
			{
				// A fresh table per call; the shared field changes only when the event-thread code
				// assigns it.
				Hashtable<IDevice, IFirmware> deviceFwTable = new Hashtable<IDevice, IFirmware>();
				FirmwareUpdateState fwuState = findUpdateableDevices(deviceFwTable);
				fwuResult.setState(fwuState);
				fwuResult.setDeviceFirmwareTable(deviceFwTable);
			}
		}
			
		return fwuResult;
	}
	
	public void setFirmwareUpdateStarted(boolean isStarted)
	{
		fwuStarted = isStarted;
	}
	
	public boolean isFirmwareUpdateStarted()
	{
		return fwuStarted;
	}
	
	private void lookForFirmwareUpdateWizard(final Component parent, final String title, final boolean isSilent)
	{
		// Checks in priority order: a running class session, then an update already under way,
		// then a visible wizard, in which case nothing happens.
		if (ReceiverServiceManager.getInstance().isClassRunning())
		{
			showMessageDialog(parent, title, "FIRMWARE_SESSION_WARNING", isSilent);
		}
		else if (fwuStarted)
		{
			showMessageDialog(parent, title, "FIRMWARE_UPDATE_RUNS_BACKGROUND", isSilent);
		}
		else if (!isFirmwareUpdateWizardVisible())
		{
			// The device check is local and cheap, so it runs before any network work.
			if(!this.hasConnectedDevices())
			{
				logger.info("INFO: There are no connected devices.");
				showMessageDialog(parent, title, "FIRMWARE_UPDATE_DEVICES_DISCONNECTED", isSilent);
			}
			else
			{
				// The network check runs off the event thread so the UI stays responsive; its
				// result is applied back on the event thread.
				new Thread(new Runnable()
				{
				public void run()
				{
				final FirmwareUpdateResult fwuResult = checkForFirmwareUpdates();
				SwingUtilities.invokeLater(new Runnable()
				{
				public void run()
				{
				// Replaced whatever the result state is, before the state is inspected.
				deviceFirmwareTable = fwuResult.getDeviceFirmwareTable();
				
				// Failure states are reported first. Only a successful check asks the user, and
				// only an OK answer opens a new wizard.
				if (fwuResult.getState().isDownloadFailed())
				{
					showMessageDialog(parent, title, "FIRMWARE_UPDATE_CONFIGURATION_FILE_DOWNLOAD_FAILED", isSilent);
				}
				else if (fwuResult.getState().isReadFailed())
				{
					showMessageDialog(parent, title, "FIRMWARE_UPDATE_CONFIGURATION_FILE_READ_FAILED", isSilent);
				}
				else if (fwuResult.getState().hasNoUpdateableDevice())
				{
					showMessageDialog(parent, title, "FIRMWARE_UPDATE_NO_UPDATEABLE_DEVICES", isSilent);
				}
				else if (fwuResult.getState().hasLatestFirmware())
				{
					showMessageDialog(parent, title, "FIRMWARE_UPDATE_HAVE_LATEST_FIRMWARE", isSilent);
				}
				else if (JOptionPane.showConfirmDialog(parent, DmResourceBundle.getString("FIRMWARE_UPDATES_AVAILABLE") + "\n" + DmResourceBundle.getString("FIRMWARE_QUESTION_TO_UPDATE"), title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
				{						 
					// remove the listener from the Archiver object
					if(fwuWizard != null)
						FirmwareUpdateHelper.this.removeArchiverListener(fwuWizard.getFirmwareUpdateForm());
					
					// The dialog owner wins; if neither owner is set, no wizard is created.
					if(parentDialog != null)
					{
						fwuWizard = new FirmwareUpdateWizard(parentDialog, FirmwareUpdateHelper.this);
					}
					else if(parentFrame != null)
					{
						fwuWizard = new FirmwareUpdateWizard(parentFrame, FirmwareUpdateHelper.this);
					}
				}
				}
				});
				}
				}).start();
			}
		}
	}
	
	/**
	 * Add listeners before a download starts, since they are read on the downloading thread.
	 */
	public boolean addDownloadProgressListeners(IProgressListener listener) 
	{
	      return listeners.add(listener);
	}

	public boolean removeDownloadProgressListeners(IProgressListener listener) 
	{
	      return listeners.remove(listener);
	}		
	
	/**
	 * The message is looked up even when silent; only the dialog is skipped.
	 */
	private void showMessageDialog(Component parent, String title, String messageKey, boolean isSilent)
	{
		String message = DmResourceBundle.getString(messageKey);
		
		if (!isSilent)
		{
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private boolean hasConnectedDevices()
	{
		boolean hasConnected = false;
		List<IDevice> inputDevices = InputDeviceListModel.getInstance().getConnectedDevices();
		List<RFCommHub> rfComDevices = DeviceDiscoveryService.getRFCommHubsListViewOnly();
		
		// True when either the connected input devices or the RFComm hub view is non-empty.
		if((inputDevices != null && inputDevices.size() > 0) || (rfComDevices != null && rfComDevices.size() > 0))
		{
			hasConnected = true;
		}
			
		return hasConnected;
	}
	
	private boolean deleteFile(String filePath)
	{
		boolean fileDeleted = false;
		File file = new File(filePath);
		if(file.exists()){
			fileDeleted = file.delete();
		}
		
		return fileDeleted;
	}
	
	private String getLocalZipFile()
	{
		String zippedFile = "";
		
		if(this.getFirmwareUpdates() != null){
			// get just the filename of the zipped file
			String zipFileName = this.getFirmwareUpdates().getZipFilePath().substring(this.getFirmwareUpdates().getZipFilePath().lastIndexOf(URL_SEPARATOR) + 1);
			zippedFile = DeviceManager.getProperty("dm.user") + zipFileName;
		}
		
		return zippedFile;
	}
	
	private String getLocalXmlUpdateFile()
	{
		return DeviceManager.getProperty("dm.user") + "dm670FirmwareUpdates.xml";
	}
	
	private FirmwareUpdateState findUpdateableDevices(Hashtable<IDevice, IFirmware> deviceFirmwareTable)
	{
		IFirmware fw = null;
		// Kept when no matching device is found at all.
		FirmwareUpdateState updateState = FirmwareUpdateState.NO_UPDATEABLE_DEVICE;
		
		boolean foundAtLeastOneDevice = false;
		boolean foundAtLeastOneUpdateableDevice = false;
		
		// search for updates for serial, Gen 3, and Gen 2 USB devices
		List<IDevice> usbDeviceList = InputDeviceListModel.getInstance().getInputDeviceList();
		
		if (usbDeviceList != null)
		{
			// Holds the model's list monitor while iterating, so code that also synchronizes on it
			// can't change the list meanwhile.
			synchronized (usbDeviceList){
				for(IDevice dev : usbDeviceList){
					
					if(dev.isConnected())
					{
						// Reset per device so a match from the previous device is never recorded
						// for this one.
						fw = null;


						// Has to be a Gen 2 RF device to be updateable
						if(dev.getConnectionType().isSerial())
						{
							if (dev.getDeviceType().isCpsRfGen2Receiver())
							{
						    	foundAtLeastOneDevice = true;
								
								// A bootloader gets the Gen 2 RF image by name with no version
								// comparison; a receiver gets one only when a higher version
								// exists.
								if (dev.getDeviceType().isGen2StickBootloader())
								{
									fw = this.getFirmwareUpdates().find(DeviceType.SRS_GEN2_RF.getDisplayName());
								}
								else if (dev.getDeviceType().isGen2Receiver()) {
									fw = this.getFirmwareUpdates().findHigherFirmwareVersion(dev.getDeviceType().getDisplayName(), dev.getDeviceIO().getFirmWareVersion(), true);
								}
							}
						}
						else if(dev.getConnectionType().isUSB() || dev.getConnectionType().isSimulated())
						{
							// Find matching USB (or simulated), Gen 3, and Touch 2 receivers
							if(dev.getDeviceType().isMobi()||
							   dev.getDeviceType().isDualWhiteboard() ||
							   dev.getDeviceType().isReceiverGen3() ||
							   dev.getDeviceType().isGen2HID() ||
							   dev.getDeviceType().isTouchboard() ||
							   dev.getDeviceType().isTouchboard2() ||
							   dev.getDeviceType().isWirelessTouch()
							  )
							{
						    	foundAtLeastOneDevice = true;
								
								// As for Gen 2, a Gen 3 bootloader gets the image by name without
								// checking its version.
								if (dev.getDeviceType().isGen3RfBootloader())
								{
									fw = this.getFirmwareUpdates().find(DeviceType.SRS_GEN3.getDisplayName());
								}
								else{
									// a dual whiteboard connected over RFComm also has RFComm firmware to check
									if (dev.getDeviceType().isDualWhiteboard() &&
											dev.getDeviceIO() instanceof USBRFCommDeviceIO)
									{
										// The RFComm version is compared against the DB_RFCOM
										// entry separately from the device's own firmware.
										USBRFCommDeviceIO rfCommIO = (USBRFCommDeviceIO)dev.getDeviceIO();
										IFirmware fw_rfcomm  = this.getFirmwareUpdates().findHigherFirmwareVersion(DeviceType.DB_RFCOM.getDisplayName(), rfCommIO.getDbRfComVersion(), false);
										
										if (fw_rfcomm != null)
										{
											foundAtLeastOneUpdateableDevice = true;
											deviceFirmwareTable.put(dev, fw_rfcomm);
										}
									}
	
									
									fw = this.getFirmwareUpdates().findHigherFirmwareVersion(dev.getDeviceType().getDisplayName(), dev.getDeviceIO().getFirmWareVersion(), 
										   (dev.getDeviceType().isReceiverGen3()||
											dev.getDeviceType().isGen2HID()||
											dev.getDeviceType().isTouchboard()||
											dev.getDeviceType().isTouchboard2()||
											dev.getDeviceType().isWirelessTouch()
										   ));
								}
							}
						}
						
						// Any match marks the device as updateable and stores it under the device.
						if (fw != null)
						{
							foundAtLeastOneUpdateableDevice = true;
							deviceFirmwareTable.put(dev, fw);
						}
					}
				}
			}
		}
		
		// search for updates for RFComm hubs
		List<RFCommHub> rfList = DeviceDiscoveryService.getRFCommHubList();
		
		// Every hub counts as a found device even without an update; matches are stored under the
		// hub's input device, not the hub.
		synchronized (rfList){
			for(RFCommHub h : rfList){
		    	foundAtLeastOneDevice = true;

		    	fw = this.getFirmwareUpdates().findHigherFirmwareVersion(h.getDeviceType().getDisplayName(), h.getDeviceIO().getFirmWareVersion(), h.getInputDevice().getDeviceType().isTouchHub());
				if(fw != null){
					foundAtLeastOneUpdateableDevice = true;
					deviceFirmwareTable.put(h.getInputDevice(), fw);
				}
			}
		}
		
		// No device at all keeps NO_UPDATEABLE_DEVICE; devices without any match give
		// DEVICES_HAVE_LATEST_FIRMWARE; any match gives SUCCESS.
		if(foundAtLeastOneDevice){
			if(foundAtLeastOneUpdateableDevice){
				updateState = FirmwareUpdateState.SUCCESS;
			}
			else{
				updateState = FirmwareUpdateState.DEVICES_HAVE_LATEST_FIRMWARE;
			}
		}
		
		return updateState;		
	}
	
	/**
	 * False until a wizard has been created.
	 */
	public boolean isFirmwareUpdateWizardVisible(){
		boolean visible = false;
		
		if(fwuWizard != null){
			visible = fwuWizard.isVisible();
		}
		
		return visible;
	}
	
    private static boolean isNullOrEmpty(String s)
    {
        // Only null and "" count as empty; a string of spaces does not.
        return (s == null) || (s != null && s.equals(""));
    }

    private void fireProgressChanged(ProgressEvent e) 
    {
    	// Listeners run synchronously in the download loop, so a slow listener slows the transfer.
    	for(IProgressListener l:listeners)
    	{
    	    l.progressChanged(e); 
    	}
    }		
}
