package zalritia.dm.devices;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.IService;
import zalritia.dm.IServiceClient;
import zalritia.dm.RFCommHub;
import zalritia.dm.connections.IMobiViewListener;
import zalritia.dm.connections.MobiViewService;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.deviceapi.xml.DeviceManagerAPICommand;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.deviceapi.xml.messages.MobiLanguageChangeMessage;
import zalritia.dm.deviceapi.xml.messages.ReportPageReadyMessage;
import zalritia.dm.mobireports.MobiReportSessionManager;
import zalritia.dm.receivers.SrsCapabilitiesFactory;
import zalritia.dm.receivers.gen2.ByteUtil;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.InputDeviceListModel;

import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * There will only be one MobiKwikServiceManager at any given time (in an instance scope). Clients wishing to receive
 * data from this service manager will call the subscribe method.
 * 
 */
public class MobiKwikServiceManager implements IService, IDeviceListener, IServiceClient, IMobiTouchService, IMobiViewListener<IPointerDevice> 
{
	private static final Logger logger = Logger.getLogger(MobiKwikServiceManager.class.getName());
   
	public final byte BLACK = 0x00;
	public final byte WHITE = (byte)0xFF;
    public final byte EI_LOGO = 0x1e;
    /**
     * Written only by updateColor when the current device changes; volatile so the reset command
     * built on another thread sees the current pair.
     */
    public volatile byte FG_COLOR = WHITE;
    public volatile byte BG_COLOR = BLACK;     

    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static MobiKwikServiceManager instance = new MobiKwikServiceManager();
    
    private IServiceClient client;
    private IPointerDevice mobiDevice;
    private InputDeviceListModel inputDeviceListModel;
    /**
     * Set true whenever the device changes, a client subscribes or the page changes, and cleared
     * only once sendResetCommand reaches a device, so the next write is preceded by a reset.
     */
    private volatile boolean firstWrite = true;
    private volatile boolean reportAvailable = false;
    
	/**
	 * Private Constructor for eagerly loaded instance scoped singleton implementation.
	 */
	private MobiKwikServiceManager() { } 

	
	
	@Override
	public void setGuaranteed(boolean guaranteed) {
		// Only non-guaranteed delivery is supported; passing false is a no-op.
		if (guaranteed){
			throw new UnsupportedOperationException();
		}
	}

    
    @Override
    public void setInputDeviceListModel(InputDeviceListModel inputDeviceList){
	    // if first time, we don't know anything about the lists and won't unsubscribe. 
		if (inputDeviceListModel != null) {
			// Listeners are registered on the model class, not the instance, so the previous
			// registration must be dropped first or this manager would receive each event twice.
			InputDeviceListModel.removeDeviceListener(this);
		}
		
		this.inputDeviceListModel = inputDeviceList;
		InputDeviceListModel.addDeviceListener(this);    			
		
		// initially choose the first Mobi on the list (or no device)!
		logger.info("InputDeviceListModel was changed on MobiKwikServiceManager. MobiKwikServiceManager will use the first mobi on the list!");
		// Runs after the new model is stored because getMobiDevice reads inputDeviceListModel.
		setCurrentMobiDevice(this.getMobiDevice());	
		
		MobiViewService.getInstance().addMobiViewListeners(this);
    }	
	
    
	@Override
	public String getDisplayName() {
		return DeviceType.MOBI_KWIK_SERVICE.getDisplayName();
	}

	@Override
	public String getServiceID() {
		return String.valueOf(id);
	}

	@Override
	public String getType() {
		return DeviceType.MOBI_KWIK_SERVICE.getDisplayName();
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void sendMessageToService(byte[] message) {
		logger.info("Sending message to Mobi device...");
		synchronized (this) {
			// Reselects a device only when there is none or it has dropped; a changed selection
			// restarts the first-write reset.
			if ((mobiDevice == null || !mobiDevice.isConnected()) && 
				 setCurrentMobiDevice(this.getMobiDevice()))	{
				resetFirstWrite();
			}			
		
		// reset the device before the first message is written to it
		if (mobiDevice != null){
			// Checked under the lock, so a device change on another thread cannot come between
			// the reset and the message.
			if (firstWrite){
				sendResetCommand();
			};
			
			// cancel a pending report available state before writing
			if (reportAvailable){
				sendCancelReportAvailableCommand();
			}
			
			// only write once the device shows its report page
			if (isReportPageReady()) {
				// The message must hold at least one byte; an empty array throws here.
				if (message[0] == EI_LOGO){
					sendShowSplashScreen(mobiDevice, message);
				}
				else{
					logger.config("received message: " + ByteUtil.toHexString(message));
					mobiDevice.sendMessageToDevice(RFCommHIDMessageFactory.buildDisplayCommandMessage(message));
				}
			}
		}
		else{
			logger.info("Mobi device was null while attempting to send message....");
		}
		}
	}

	
	
	public void sendShowSplashScreen(IPointerDevice mobiDevice, byte[] message){
			// a Mobi Touch leaves its session, other Mobis display the message
			if (mobiDevice.getDeviceType().isMobiTouch()){
				// The four-byte payload is all zero; the message type alone carries the command.
				mobiDevice.sendMessageToDevice(RFCommHIDMessageFactory.buildMUSessionDisabledMessage(new byte[4]));
			}
			else{
				mobiDevice.sendMessageToDevice(RFCommHIDMessageFactory.buildDisplayCommandMessage(message));
			}			
	}
	
		
	@Override
	public void subscribe(IServiceClient client) {
		logger.info("Subscribing to Mobi Kwik Services...");

		// A null client is accepted and clears the subscription; later client sends then reach
		// only MobiReportSessionManager.
		this.client = client;	

		// send a default locale
		localeChanged(getCurrentMobiDevice(), MobiViewService.getInstance().getLocale(getCurrentMobiDevice()));

		// Tells the new client the current page state, and sets firstWrite so its first message is
		// preceded by a reset.
		reportPageReady(isReportPageReady());
		firstWrite = true;
		if (client != null){
			logger.info("Successfully subscribed to Mobi Kwik Services, client receiving on port " + client.getClientPort());;
		}
	}
	

	/**
	 * Return instance level singleton of the mobi kwik service manger.
	 * 
	 * @return an instance of MobiKwikServiceManager singleton.
	 */
	public static MobiKwikServiceManager getInstance(){

		return instance;
	}
	

	public void resetFirstWrite(){
		this.firstWrite = true;
		
		MobiReportSessionManager.getInstance().resetDirty();
		// Acts on whatever device is current at call time, which after setCurrentMobiDevice is the
		// newly selected one.
		DeviceManagerAPICommand.resetDirtyCommand.execute(MobiKwikServiceManager.getInstance().getCurrentMobiDevice());
	}
	
	@Override
	public void handleDeviceStateChanged(IDevice device, DeviceStateChange change) {
		if (inputDeviceListModel != null) {
			if (device != null && change != null){
				// Events for other device types are logged and ignored; only these three types can
				// change the selection.
				if (device.getDeviceType().isMobiTeacher() || device.getDeviceType().isMobiTouch()||  device.getDeviceType().isWorkspaceTable()) {
					switch (change) {
						case PRESENTER_CHANGED:
						case CONNECT_SUCCEEDED:
						case CONNECT_FAILED:
						case REMOVED:
						case DISCONNECTED:

							synchronized (MobiKwikServiceManager.this) {
                                logger.info("Setting current mobi device on MobiKwikServiceManager: id = " + device.getDeviceId());								

                                if (setCurrentMobiDevice(this.getMobiDevice())){
                                   resetFirstWrite();
                                }
								
							}
							break;
						default:
							break;
					}
				}
                else{
                    logger.info("MobiKwikServiceManager.handleDeviceStateChanged(): Ignoring Device ID = " + device.getDeviceId() + ". Device is not a Mobi Teacher.");
                }

			}
			else{
				// Null arguments, or a missing list model, are treated as a caller error and
				// thrown rather than ignored.
				throw new IllegalStateException("IDevice or DeviceStateChange was null while MobiKwikServiceManager was attempting to handle a device state change event.");				
			}
		}
		else{
			throw new IllegalStateException("InputDeviceList was null while attempting to handle a device state change event on MobiKwikServiceManager.");
		}
	}
	

    
	/**
	 * Get the Mobi device to use from the InputDeviceListModel: the connected report enabled presenter device,
	 * else the first Mobi Touch, else the first Mobi Teacher. If no inputDeviceListModel, then null is returned.
	 * 
	 * @return the Mobi IPointerDevice to use, else null.
	 */
	private IPointerDevice getMobiDevice()
	{
		IPointerDevice mobi = null;
		
		if (inputDeviceListModel != null) {
			
			// is there a connected presenter device for the time?
			mobi = this.inputDeviceListModel.getConnectedPresenterDevice();

			// A presenter that cannot show reports is passed over; the order is report-enabled
			// presenter, then first Mobi Touch, then first Mobi Teacher.
			if (mobi == null || !mobi.getDeviceType().isReportEnabled()){
				mobi = this.inputDeviceListModel.getFirstPointerDevice(DeviceType.MOBI_TOUCH);
				if (mobi == null ){
					mobi = this.inputDeviceListModel.getFirstPointerDevice(DeviceType.MOBI_TEACHER); 
				}
			}
						
			synchronized(this){
				// Only logs; the caller is the one that clears mobiDevice by passing this null on.
				if (mobi == null && mobiDevice != null){
					logger.info("Mobi device with id " + mobiDevice.getDeviceId() + " was removed, and no other Mobi device is currently available for MobiKwikServiceManager.");
				}
			}
		}					
		
		return mobi;
	}

	@Override
	public void activeDevice(IDevice device, TabletTransducer transducer) throws IOException {
	}

	@Override
	public IServiceClient getCurrentSubscribedClient() {
		return this.client;
	}	
	
	public IPointerDevice getCurrentMobiDevice(){
		synchronized(this){
			return this.mobiDevice;
		}
	}
	
	public boolean setCurrentMobiDevice(IPointerDevice mobiDevice){
        
        boolean changed = false;
        
		synchronized(this){
			
			// Compares by reference, so selecting the same device again sends nothing and returns
			// false.
			if (this.mobiDevice != mobiDevice){       
				
				// put the previous device back to its default screen state
				if (this.mobiDevice != null){
					// The old device is restored before the field is replaced, while it can still
					// be reached.
					this.resetToDefaultScreenState(this.mobiDevice);
				}
                
				this.mobiDevice = mobiDevice;
				
				if (this.mobiDevice != null){
					this.updateColor(this.mobiDevice.getDeviceType());
				}
                changed = true;
            }
		}
        
        // Notifications are sent outside the lock so client I/O does not block other threads
        // waiting on this manager.
        if (changed){

		 	logger.info("send updated graphics capabilities");
			sendMessageToClient((IClientMessage) SrsCapabilitiesFactory.getCapabilities(this.inputDeviceListModel));
		 	
	 		this.localeChanged(this.mobiDevice, MobiViewService.getInstance().getLocale(this.mobiDevice));

	 		// send a reset whether it's true or false
	 		reportPageReady(isReportPageReady());
        }

		return changed;
	}

	// If Mobi Touch, colors are swapped
	private void updateColor(DeviceType deviceType){
		// A null type leaves the previous colors in place.
		if (deviceType != null){
			if (deviceType.isMobiTouch()){			
				this.FG_COLOR = BLACK;
				this.BG_COLOR = WHITE;
			}
			else{
				this.FG_COLOR = WHITE;
				this.BG_COLOR = BLACK;
			}
		}		
	}

	@Override
	public void reset() {
		logger.info("Resetting MobiKwikServiceManager...");

		client = null;
		// Set without restoring the old device's screen, unlike setCurrentMobiDevice.
		synchronized (this) {
			mobiDevice = null;
		}
		this.reportAvailable = false;
		
		MobiViewService.getInstance().removeMobiViewListeners(this);
	}


	@Override
	public void close() throws IOException {

	}


	public int getClientPort(){
		// -1 means there is no subscribed client.
		int port = -1;
		if (client != null){
			port = client.getClientPort();
		}
		return port;
	}

	
	public boolean isConnected(){
		return client != null && client.isConnected();
		
	}

	private int id;
    /**
     * Send a client message to the MobiReportSessionManager and to the subscribed client.
     *
     * @param clientMessage The IClientMessage to send to the Client.
     */
    public void sendMessageToClient(IClientMessage clientMessage){
		// The report session manager always gets the message, even when no client is subscribed.
		sendMessageToMobiReportSessionManager(clientMessage);
		
        if (this.client != null){
            this.client.sendMessageToClient(clientMessage);
            
        }
	}

	/**
	 * 
	 * @param clientMessage The IClientMessage to send to the Client.
	 * @param sendImmediately passed on to the subscribed client
	 */
	public void sendMessageToClient(IClientMessage clientMessage, boolean sendImmediately)
	{
		sendMessageToMobiReportSessionManager(clientMessage);
		if (this.client != null){
            this.client.sendMessageToClient(clientMessage, sendImmediately);
        }
	}
	
	private void sendMessageToMobiReportSessionManager(IClientMessage clientMessage){
		MobiReportSessionManager.getInstance().mobiMessage(clientMessage);
	}

    @Override
    public int getID() {
        return this.id;
    }
	
	// a Mobi Teacher is always ready, a Mobi Touch only on page 10
	private boolean isReportPageReady(){
		boolean pageReady = false;
		IPointerDevice currentDevice = this.getCurrentMobiDevice();
		if (currentDevice != null && currentDevice.getDeviceType() != null){
			if (currentDevice.getDeviceType().isMobiTeacher()){
				pageReady = true;
			}
			else if (currentDevice.getDeviceType().isMobiTouch() && MobiViewService.getInstance().getPage(currentDevice) == 10){
				pageReady = true;
			}
		}
		return pageReady;
	}
	
	public void sendReportAvailable(){
		IPointerDevice currentMobi = this.getCurrentMobiDevice();
		if (currentMobi != null){
			if (currentMobi.getDeviceType().isMobiTouch()){
				logger.info("send report available command");
				// Report available is sent only over USB, simulated connections or an RF link
				// through one of the hub types checked below; otherwise reportAvailable stays
				// false.
				if (currentMobi.getConnection().getConnectionType().isUSB()  ||
					currentMobi.getConnection().getConnectionType().isSimulated()  || 
					isMobiTouchConnectedWithLightwaveHub(currentMobi)  ){
					currentMobi.sendMessageToDevice(RFCommHIDMessageFactory.buildReportAvailableMessage( new byte[4]));
					this.reportAvailable = true;
				}
			}
		}
	}
	
	public void sendCancelReportAvailableCommand(){
		IPointerDevice currentMobi = this.getCurrentMobiDevice();
		if (currentMobi != null && currentMobi.getDeviceType().isMobiTouch() && reportAvailable == true){
			logger.info("send cancel report ready command");
			currentMobi.sendMessageToDevice(RFCommHIDMessageFactory.buildCancelReportAvailableMessage( new byte[4]));
			this.reportAvailable = false;
		}
	}
	
	private boolean isMobiTouchConnectedWithLightwaveHub(IPointerDevice currentMobi){
		boolean result = false;
		if (currentMobi.getConnection().getConnectionType().isRF()){
			for (RFCommHub hub : DeviceDiscoveryService.getRFCommHubsListViewOnly()){
				try{
					// The serial number is read as the hub address; a non-numeric serial is logged
					// and that hub is skipped.
					if (hub.isDeviceConnectedToHub(Integer.parseInt(currentMobi.getSerialNumber()))){
						if (hub.getInputDevice().getDeviceType().isMobiRF() || hub.getInputDevice().getDeviceType().isTouchHubRF()
								|| hub.getInputDevice().getDeviceType().isTouchPlusHubRF()){
							return true;
						}
					}
				}
				catch(NumberFormatException e){
					logger.info("Exception thrown converting RF device address");
				}	
			}
		}
		return result;
	}
	
	
	/**
	 * Send the reset command to the current Mobi device.
	 */
	private void sendResetCommand(){
		IPointerDevice currentDevice = this.getCurrentMobiDevice();
		if (currentDevice != null){
			logger.info("send reset command");
			// The reset carries the current foreground and background colors, so updateColor must
			// run before it.
			currentDevice.sendMessageToDevice(RFCommHIDMessageFactory.buildDisplayCommandMessage(new byte[]{-127, this.FG_COLOR, this.BG_COLOR, 13, 12}));
			// Cleared only when a device was present, so a reset is retried on the next write
			// otherwise.
			firstWrite = false;
		}
	}
	
	/**
	 * The Mobi Touch device requires a separate procedure for changing the title.
	 */
	@Override
	public void changeTitle(int pageID, String pageName) 
	{
		IPointerDevice mobi = this.getCurrentMobiDevice();
		if (mobi != null && mobi.getDeviceType() != null && mobi.getDeviceType().isMobiTouch()) 
		{
			logger.info("change title: " + pageName);
			// Page 10 is the same page isReportPageReady waits for.
			MobiTouchMessageProcessor.sendStringMessageToDevice(mobi, 10, 10002, pageName);
		}
	}
	
	private void reportPageReady(boolean b){
		reportPageReady(b, false);
	}
	
	/**
     * Send a report page ready message to the subscribed client. 
     * @param fireReset Indicate whether to tell the native client to issue a reset on the mobi device.
	 */
	private void reportPageReady(boolean b, boolean fireReset){
		logger.info("send report page ready: " + b + " fireReset: " + fireReset);

		ReportPageReadyMessage clientMessage = new ReportPageReadyMessage(b, fireReset);		
				
        try {
        	sendMessageToClient(clientMessage);
        }
        catch(Exception e) {
            // Failures are logged and swallowed so a broken client connection cannot stop device
            // selection or page handling.
            logger.log(Level.SEVERE, "IOException thrown attempting to tell client report page ready -- " + e.getMessage());
        }
    }

    @Override
    public void pageChanged(IPointerDevice device, int newPage) {
    	IPointerDevice currentDevice = this.getCurrentMobiDevice();
		
    	if (currentDevice != null && currentDevice.equals(device)){
    		// Only page changes on the current device matter; fireReset asks the client to reset
    		// the device, and firstWrite makes the next write reset it here too.
    		this.firstWrite = true;
			reportPageReady(isReportPageReady(), true);
    	}
    }

    
	@Override
	public void localeChanged(IPointerDevice device, Locale locale) {
    	IPointerDevice currentDevice = this.getCurrentMobiDevice();
    	// Changes for other devices are ignored; a null device or no current device sends nothing.
    	if (currentDevice != null && currentDevice.equals(device)){
    		logger.info(String.format("Locale Changed for current Report Device (%s-%s): %s", 
    											currentDevice.getDisplayName(),
    											currentDevice.getSerialNumber(),
    											locale.toString()));

    		MobiLanguageChangeMessage clientMessage = new MobiLanguageChangeMessage(locale.getLanguage(), locale.getCountry());		
				
			try {
			   sendMessageToClient(clientMessage);
			}
			catch(Exception e) {
			    logger.log(Level.SEVERE, "IOException thrown attempting to tell client language changed -- " + e.getMessage());
			}
    	}
	}

	private void resetToDefaultScreenState(IPointerDevice device){
		if (device != null && device.isConnected()){
			if (device.getDeviceType().isMobiTeacher()){
				device.sendMessageToDevice(RFCommHIDMessageFactory.buildDisplayCommandMessage(new byte[]{EI_LOGO}));
			}
			else if (device.getDeviceType().isMobiTouch()){
				device.sendMessageToDevice(RFCommHIDMessageFactory.buildCancelReportAvailableMessage(new byte[4]));
			}			
		}
	}
}
