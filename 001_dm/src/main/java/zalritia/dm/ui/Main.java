/*
 * Starts the device manager. A static block runs when the class loads: it configures logging,
 * reserves the second-instance port and loads the native library. main then sets the look and feel
 * and reads stored preferences. It loads the saved devices into one list model that the service
 * managers share, starts discovery, the network servers and the firmware checks, and builds the
 * tray UI on the Swing event thread last. Static fields keep the HTTP server, the Windows XP
 * thread, the form opener and the device list, so shutdownDmNoExit and saveDevices can reach what
 * main created. shutdownDmNoExit stops those services in a fixed order without ending the JVM.
 * ShutdownHook relaunches the application at JVM exit only when its restart flag has been set.
 */
package zalritia.dm.ui;

import com.gtcocalcomp.secondinstanceservice.SecondInstanceService;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceRoyale;

import zalritia.dm.ApplicationProperties;
import zalritia.dm.DeviceBuilder;
import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DeviceManager;
import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServiceList;
import zalritia.dm.SharedMemoryServer;
import zalritia.dm.connections.bluetooth.BluetoothDeviceDiscovery;
import zalritia.dm.connections.cornerstone.CornerstoneConnection;
import zalritia.dm.connections.http.HttpConnection;
import zalritia.dm.connections.usb.NativeUSB;
import zalritia.dm.deviceapi.DeviceManagerState;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.devices.InputProcessorFilter;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.devices.VirtualKeyBoardManager;
import zalritia.dm.firmware.FirmwareUpdateHelper;
import zalritia.dm.firmware.FirmwareUpdateNotifier;
import zalritia.dm.mobireports.MobiReportSessionManager;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.cornerstone.CornerstoneSrsServer;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.serialization.DeviceDMSerializer;
import zalritia.dm.serialization.DmGlobalProperties;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;
import zalritia.dm.workspace.WorkspaceListenerThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * zalriTia Device Manager Main method.
 * 
 */
public class Main {

    /**
     * Delay in milliseconds before the one-time firmware check that follows a fresh install; 30000
     * ms is 30 seconds.
     */
    private static final int DELAY_30SEC = 30000;
    private static final Logger logger = Logger.getLogger(Main.class.getName());
    /**
     * Port handed to SecondInstanceService.begin in the static block; the same service is closed
     * in shutdownDmNoExit.
     */
    private static final int SECOND_INSTANCE_SERVER_PORT = 30101;
    
    /**
     * Kept static so shutdownDmNoExit can disconnect it. It stays null if main fails before the
     * server is created, which is why shutdown checks for null.
     */
    private static HttpConnection httpServer;
    private static WorkspaceListenerThread workspaceListenerThread;
    
    /**
     * Package-visible so other code can reach the registered hook and call setRestart on it before
     * the JVM exits.
     */
    static ShutdownHook shutDownHook = null;
    /**
     * Created only on Windows XP and null elsewhere; shutdownDmNoExit interrupts it only when it
     * is set.
     */
    static Thread winInterruptFixThread = null;
    private static DeviceManagerFormOpener deviceManagerFormOpener;
    
    /**
     * The device list that getDeviceList fills in main and that saveDevices writes back; it is
     * null until main has reached that step.
     */
    static java.util.List<zalritia.dm.IDevice>  devices;

    //Needs to be done in a static initializer block so that the native methods are already loaded
    //when the library is needed.
    static {
        // Runs once when the class loads, before main. Every failure is logged and swallowed, so
        // main still runs even if the native library could not be loaded; later native calls guard
        // themselves with their own UnsatisfiedLinkError handlers.
        try {
            new LogConfigurator();
            // Rewrites the os.name system property, so any later code in this process that reads
            // it sees Windows Vista instead of Windows 7.
            if(System.getProperty("os.name").contains("Windows 7")){
            	System.setProperty("os.name", "Windows Vista");
            }
            DeviceManager.createFolder("dm.user");
            SecondInstanceService.getInstance().begin(SECOND_INSTANCE_SERVER_PORT);
            logger.info("Loading native support lib...");
            // PowerPC Macs load a separately named library; all other platforms load
            // NativeSupport.
            if (OSdetection.isMacOS() && OSdetection.isPPCArchitecture()){
                System.loadLibrary("PPCNativeSupport");
            } else {
                System.loadLibrary("NativeSupport");
            }
            logger.info("Native support lib loaded");
        } catch (UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, "Failed to load Native libraries due to unsatisfied link error", e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in main static load: ", e);
        }
    }

    /**
     * zalriTiaDM Main. Everything goes here.
     * @param args the command line arguments
     * 
     */
    public static void main(final String[] args) {
        
        // Read before the try so the non-Linux branch can apply the platform look and feel. Any
        // failure here is printed, and startup continues with whatever look and feel Swing already
        // has.
        final String systemLAF = UIManager.getSystemLookAndFeelClassName();
        try {
            // Linux gets the JGoodies Plastic 3D look with the ExperienceRoyale theme, and popup
            // drop shadows are turned on both through Options and through the UIManager key.
            if (OSdetection.isLinuxOS()) {
            	PlasticLookAndFeel.setPlasticTheme(new ExperienceRoyale());
            	UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
            	Options.setPopupDropShadowEnabled(true);
            	UIManager.put("jgoodies.popupDropShadowEnabled", Boolean.TRUE);
            }
            else
            {
                UIManager.setLookAndFeel(systemLAF);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    
        try {
            try {
                // Guarded on its own, so a missing native library only disables USB change events
                // instead of aborting the rest of startup.
                NativeUSB.subscribeUSBChangeEvents();
            } catch (UnsatisfiedLinkError e) {
                logger.log(Level.SEVERE, "Failed to load NativeSupport lib due to unsatisfied link error", e);
            }
            
            // Preferences are read early because the processed index, locale and log level they
            // hold are applied before any later step logs or loads localized text.
            StoredPreferences preferences = StoredPreferencesManager.getPreferences();
            InputProcessorFilter.setPpsProcessedIndex(preferences.getPpsProcessedIndex());
            DmResourceBundle.setResourceBundle(preferences.getLocale());
            LogForm.setLogLevel(Utilities.getLogLevel(preferences.getLogLevel()));
            
            logger.info("DeviceManager Version: " + DeviceManager.getVersion());
            
            ApplicationProperties.getApplicationProperties().getApplicationMap(true);
            
            try {
                // The version, Java and OS details are logged at warning level, so they show even
                // when the configured level hides info messages; a failure while building them
                // does not stop startup.
                String versionNotes = "\n\n" + Utilities.buildApplicationVersionInfo() +"\n" +
                "Java Version: " + System.getProperty("java.version") + "\n" +
                OSdetection.getOSStats() +
                "\n\n";
                logger.warning(versionNotes);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            

            // Never null, because getDeviceList falls back to an empty list, so the model and
            // restoreDevices always get a usable list.
            devices = getDeviceList();
            // This one model instance goes to each service manager below, to the discovery
            // service, the workspace listener, the service list and the tray.
            final InputDeviceListModel model = new InputDeviceListModel(devices);
            
            MobiKwikServiceManager.getInstance().setInputDeviceListModel(model);
            MobiReportSessionManager.getInstance().setInputDeviceListModel(model);
            
            ReceiverServiceManager.getInstance().setInputDeviceListModel(model);
            ReceiverServiceManager.getInstance().setRemoteServer(new CornerstoneSrsServer(new CornerstoneConnection()));
            
     
            // Restores the saved devices after the managers hold the model and before discovery
            // starts connecting.
            new DeviceBuilder().restoreDevices(devices);
            
            DeviceDiscoveryService service = new DeviceDiscoveryService(model);
            // Registered as the shared instance before discovery starts, because shutdownDmNoExit
            // later looks it up with getInstance.
            DeviceDiscoveryService.setInstance(service);
            service.discoverAndConnectAllDevices();
            
            // The hook is registered only after discovery has started; if an earlier step throws,
            // no hook is installed.
            createShutdownHook(model);
            
            // The same Bluetooth condition is tested twice. Here it loads previously discovered
            // devices; further down it starts the remote connection server once the local servers
            // are up.
            if(Utilities.isBluetoothAllowed() && DMProperties.getInstance().
                    isPropertyEnabled(BaseProperties.PropertiesEnum.BLUETOOTH_SCAN)) {
                BluetoothDeviceDiscovery.loadDiscoveredDevices();
            }
            
            // Started on its own thread with the shared model; port 9998 is fixed here.
            workspaceListenerThread = new WorkspaceListenerThread(9998, model);
            workspaceListenerThread.start();
            
            DeviceManagerServiceList list = new DeviceManagerServiceList(model);
            // Both servers share one try. An UnsatisfiedLinkError from the scripting server skips
            // the shared memory server, and either error is logged without stopping the rest of
            // main.
            try {
                DeviceManagerServer scriptingServer = DeviceManagerServer.getInstance();
                scriptingServer.init(list);
                scriptingServer.start();

                // Start our shared memory server
                SharedMemoryServer.getInstance().start(list);
            } catch (UnsatisfiedLinkError e) {
                logger.log(Level.SEVERE, "", e);
            }
 
            // Stored in the static field so shutdownDmNoExit can disconnect it; connect is given
            // the host name localhost.
            httpServer = new HttpConnection(list);
            httpServer.connect("localhost");
            
            if(Utilities.isBluetoothAllowed() && DMProperties.getInstance().
                    isPropertyEnabled(BaseProperties.PropertiesEnum.BLUETOOTH_SCAN)) {
                // Start listening for Remote Connections
                BluetoothDeviceDiscovery.startRemoteConnectionServer(model);
            }
            
            // The install flag is cleared before the check is scheduled, so only the first launch
            // after an install schedules this delayed firmware check.
            if(DmGlobalProperties.getInstance().isDmInstalled()) {
                DmGlobalProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.DM_INSTALL_SWITCH, 
                                                         false);
                Timer firmwareUpdateThread = new Timer("On Install Firmware Update Thread");
                // The task runs once, DELAY_30SEC milliseconds after scheduling. It tells the tray
                // when an update is available and then cancels itself.
                firmwareUpdateThread.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(FirmwareUpdateHelper.getInstance().isFirmwareUpdateAvailable()) {
                            DeviceManagerTray.INSTANCE.handleFirmwareUpdateAvailable();
                        }
                        cancel();
                    }
                    
                }, DELAY_30SEC);
            }
            
            // When reminders are enabled, the notifier is scheduled and the tray is added as its
            // listener.
            if(preferences.isReminderEnabled()) {
                FirmwareUpdateNotifier.getInstance().schedule();
                FirmwareUpdateNotifier.getInstance().addListener(DeviceManagerTray.INSTANCE);
            }
            
            if(OSdetection.isWindowsXP()) {
                // On Windows XP only, this starts a thread that sleeps for Integer.MAX_VALUE
                // milliseconds in an endless loop; an interrupt is printed and the loop sleeps
                // again.
                winInterruptFixThread = new Thread(new Runnable() {
                    public void run() {
                        for(;;) {
                            try {
                                Thread.sleep(Integer.MAX_VALUE);
                            } catch(InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                   }, "Fix for Windows XP timer interrupt");
                winInterruptFixThread.start();
            }
            
            deviceManagerFormOpener = new DeviceManagerFormOpener();
            // The tray UI is built last and on the Swing event thread, after every service it
            // depends on has been started with the shared model.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    DeviceManagerTray.INSTANCE.initializeUI(model);
                }
            });
        }
        catch (NoClassDefFoundError e) {
            // Any error thrown above ends main early and skips the remaining startup steps. A
            // missing class is only printed; other exceptions are logged.
            e.printStackTrace();
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in main invokeLater: ", e);
        }
    }

    /**
     * Keeps the new hook in shutDownHook, so later setRestart calls reach the registered instance.
     */
    private static void createShutdownHook(InputDeviceListModel model) {
        shutDownHook = ShutdownHook.getNewShutdownHook();
        Runtime.getRuntime().addShutdownHook(shutDownHook);
    }

    /**
     * Shutdown DM without exiting the application
     */
    public static void shutdownDmNoExit() {
        // Stops the services that main started, in order, but leaves the JVM running. The whole
        // sequence sits in one try that catches Throwable, so a failure in any step skips every
        // later step and is only printed.
        logger.config("shutdownDmNoExit() entering");
        try {
            if (ReceiverServiceManager.getInstance().isClassRunning()) {
                ReceiverServiceManager.getInstance().endClass();
            }
            
            // The server port is set to -1 before save, so the saved state records no running
            // server.
            DeviceManagerState.getInstance().setServerPort(-1);
            
            logger.config("shutdownDmNoExit() Saving Device Manager State.");
            DeviceManagerState.getInstance().save();

            // Shutdown devices
            logger.config("shutdownDmNoExit() Shutting down all connected devices.");
            // Devices are shut down after the state is saved and before the servers that expose
            // them are stopped.
            DeviceDiscoveryService.getInstance().shutDownAllDevices();
            
            
            // Shut down the BT Listener
            logger.config("shutdownDmNoExit() Shutting down Remote Connection Server.");
            BluetoothDeviceDiscovery.stopRemoteConnectionServer();
            
            // Shut down the DMHTTP Server
            if (httpServer != null) {
                logger.config("shutdownDmNoExit() Disconnecting HTTP Server.");
                httpServer.disconnect();
            }

            logger.config("shutdownDmNoExit() Disconnecting Second Instance Service.");
            SecondInstanceService.getInstance().close();
            
            // Disconnect the DeviceManager Server
            logger.config("shutdownDmNoExit() Disconnecting Device Manager Server.");
            DeviceManagerServer.getInstance().stop();

            // Disconnect shared memory server
            logger.config("shutdownDmNoExit() Disconnecting Shared Memory Server.");
            SharedMemoryServer.getInstance().stop();
            
            logger.config("shutdownDmNoExit() Disconnecting Receiver Service Manager.");
            ReceiverServiceManager.getInstance().stopTransmitProcessorThread();
            
            logger.config("shutdownDmNoExit() Disconnecting Virtual Keyboard Manager.");
            VirtualKeyBoardManager.getInstance().release();

            if(winInterruptFixThread != null) {
                logger.config("shutdownDmNoExit() Disconnecting WindowsXP Interrupt Timing Thread Fix.");
                winInterruptFixThread.interrupt();
            }

            if (OSdetection.isMacOS()) {
                logger.info("Closing Mac user agent for Device Manager");
                try {
                    // On macOS this runs launchctl stop with the agent name and logs each line the
                    // command prints.
                    Process process = Runtime.getRuntime().exec("launchctl stop \"zalriTia Device Manager\"");
                    BufferedReader input = new BufferedReader(new InputStreamReader(process
                            .getInputStream()));
                    String line;
                    // Standard output is read to the end before waitFor, so the child process
                    // cannot block on a full output pipe while this thread waits for it.
                    while ((line = input.readLine()) != null) {
                        logger.info("Output from external program [" + line + "]");
                    }
                    process.waitFor();
                    input.close();
                    process.getOutputStream().close();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Failed to close user agent", e);
                }
            }

            logger.config("shutdownDmNoExit() Unsubscribing to libNativeSupport.");
            try {
                NativeUSB.unsubscribeUSBChangeEvents();
            } catch (UnsatisfiedLinkError e) {
                logger.log(Level.SEVERE, "Failed to unsubscribe from NativeSupport lib due to unsatisfied link error", e);
            }

            DeviceDiscoveryService.getInstance().removeTurningReceiverManager();  
            
            // Null if main failed before creating the opener.
            if(deviceManagerFormOpener != null) {
                logger.config("shutdownDmNoExit() Cleanup in deviceManagerFormOpener.");
                deviceManagerFormOpener.cleanup();
            }
            
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            logger.config("shutdownDmNoExit() exiting");
        }
    }

    /**
     * Returns an empty list instead of null when the serializer returns null or throws, so callers
     * never need a null check; a read failure is not logged.
     */
    private static java.util.List<zalritia.dm.IDevice> getDeviceList() {

        java.util.List<zalritia.dm.IDevice> list = null;

        try {
            list = new DeviceDMSerializer().deserialize(DeviceDMSerializer.getFile());
            if (null == list)
                list = new ArrayList<zalritia.dm.IDevice>();
        }
        catch(Exception e) {
            list = new ArrayList<zalritia.dm.IDevice>();
        }

        if(null == list)
            list = new ArrayList<zalritia.dm.IDevice>();

        return list;
    }
    
    /**
     * Writes Main.devices through a new serializer to the file from
     * DeviceDMSerializer.getDefaultFile(); main must have loaded the list first, since the field
     * is null until then.
     */
    public static void saveDevices() {
        DeviceDMSerializer devices = new DeviceDMSerializer(Main.devices);
        devices.serialize(DeviceDMSerializer.getDefaultFile());
    }
    
    /**
     * A daemon thread registered as a JVM shutdown hook. At exit it relaunches the device manager
     * only if setRestart(true) was called; otherwise it does nothing.
     */
    public static class ShutdownHook extends Thread {

        /**
         * Defaults to false, so a normal exit does not restart.
         */
        boolean restart = false;
        
        /**
         * Private, so instances come only from getNewShutdownHook.
         */
        private ShutdownHook(){
            setDaemon(true);
        }
        
        public static ShutdownHook getNewShutdownHook() {
            return new ShutdownHook();
        }

        public void run() {
            if(restart){
                ApplicationLauncher.restartDeviceManager();
            }
        }
        
        public void setRestart(boolean restart){
            this.restart = restart;
        }
        
        public boolean getRestart() {
            return restart;
        }

    }
}
