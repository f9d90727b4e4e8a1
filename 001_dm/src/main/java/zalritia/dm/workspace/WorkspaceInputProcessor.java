package zalritia.dm.workspace;

import zalritia.dm.ApplicationProperties;
import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DeviceIDGenerator;
import zalritia.dm.DiscoveryListener;
import zalritia.dm.DiscoveryManager;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.InputDevice;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.connections.WorkspaceTabletConnection;
import zalritia.dm.connections.WorkspaceTabletDeviceIO;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.devices.DeviceInputProcessor;
import zalritia.dm.devices.NoteManager;
import zalritia.dm.devices.PadCommandMap;
import zalritia.dm.devices.WorkspaceCommand;
import zalritia.dm.firmware.FirmwareUpdateHelper;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.ApplicationLauncher;
import zalritia.dm.ui.DeviceManagerTray;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.events.LocaleEvent;
import zalritia.dm.ui.events.LocaleListener;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.SupportedLocales;
import zalritia.dm.workspace.struct.CommandStruct;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processes all of the untethered tablet messages from the application.
 * 
 * <p><code>WorkspaceInputProcessor</code></p>
 */
public class WorkspaceInputProcessor implements IDeviceListener, LocaleListener, DiscoveryListener
{
    /**
     * Logger instance.
     */
    private static final Logger logger = Logger.getLogger(WorkspaceInputProcessor.class.getName());
    
    /**
     * The workspace application that will be controlled by this input processor.
     */
    private WorkSpaceApplication application = null;

    /**
     * Input devices from the application.
     */
    private InputDeviceListModel inputDevices = null;
    
    /**
     * The workspace message tablet, null if there is no tablet connected.
     */
    private static InputDevice tablet = null;
    
    /**
     * Constructs a new <code>WorkspaceInputProcessor</code> for an application and a set of input devices.
     * 
     * @param application The application that will be controlled by this input processor.
     * @param inputDevices The devices used by the input processor.
     */
    WorkspaceInputProcessor(WorkSpaceApplication application, InputDeviceListModel inputDevices)
    {
        logger.log(Level.INFO, "Creating WorkspaceInputProcessor");        
        
        this.application = application;
        this.inputDevices = inputDevices;
        
        InputDeviceListModel.addDeviceListener(this);
        LocaleManager.addLocaleListener(this);        
        DiscoveryManager.addDiscoveryListener(this);
    }
    
    /**
     * Processes all of the workspace software input coming from the application.
     * 
     * @throws IOException Thrown when an error occurs during the IO of this method.
     */
    public void processInput() throws IOException
    {
        try
        {
            // we have to process all of the messages from this client
            WorkspaceMessage workspaceMessage = this.application.getWorkspaceMessage();
            int messageId = workspaceMessage.getMessageId();
            
            // While a firmware update runs, every Workspace message is dropped rather than queued,
            // so requests sent during the update are lost, not delayed.
            if (FirmwareUpdateHelper.getInstance().isFirmwareUpdateStarted() )
            {
            	 logger.info("Firmware update is started, ignoring messages from Workspace! messageId: " 
            			 + messageId);
            }
            else
            {
	            // can only process real messages.
	            if(messageId > -1)
	            {
	                logger.config(workspaceMessage + "");                                           
	
	    			switch (messageId)
	    			{ 
	    	            case 0:
	                        // The version is stored before the locale reply is sent, because the
	                        // locale reply picks its format from isWorkspaceJava5orHigher on
	                        // non-Windows systems.
	                        handleInitRequest(workspaceMessage.getStructMessage());
	                        // Init is answered with the current locale so the client starts in the
	                        // same language as this application.
	                        sendCurrentLocaleMessage();
	                        
	                        logger.log(Level.INFO, "Processing Message(Init): " + messageId);
	    	                break;
	    	            case 1:
	                        logger.log(Level.INFO, "Processing Message(Tablet Status): " + messageId);
	                        handleTabletStatusRequest();
	    	                break;
	    	            case 2:
	                        logger.log(Level.INFO, "Processing Message(Tablet Info): " + messageId);
	                        handleTabletInfoRequest(workspaceMessage.getStructMessage());
	                        break;
	                        
	                    case 3:
	                        logger.log(Level.INFO, "Processing Message(Connect Device): " + messageId);
	                        handleConnectRequest(workspaceMessage.getStructMessage());
	                        break;
	                        
	    	            case 5:
	                        logger.log(Level.INFO, "Processing Message(Delete Tablet): " + messageId);
	                        handleRemoveDeviceRequest(workspaceMessage.getStructMessage());
	    	                break;
	    	            case 7:
	                        logger.log(Level.INFO, "Processing Message(Beep Device): " + messageId);
	                        handleBeepDeviceRequest(workspaceMessage.getStructMessage());
	    	                break;
	    	            case 8:
	                        logger.log(Level.INFO, "Processing Message(Discover Devices): " + messageId);
	                        handleDiscoverDevicesRequest();
	    	                break;
	    	            case 17:
	                        logger.log(Level.INFO, "Processing Message(Locale): " + messageId);
	                        handleLocaleRequest(workspaceMessage.getStructMessage());
	    	                break;
	
	            	    case 13:
	                        logger.log(Level.INFO, "Processing Message(LockAll Pads Command): " + messageId);
	                        // The lock command takes no argument here, so every pad is locked and
	                        // not one chosen device.
	                        WorkspaceCommand.padLockCommand.execute(null);
	                        break;                        
	                        
	            	    case 21:
	                        logger.info("**************** WorkspaceInputProcessor.processInput(): Processing Message(hiJack): " + messageId);
	                        handleHijackRequest(workspaceMessage.getStructMessage());
	    	                break;
	    	                
	    	            case 26:
	                        logger.log(Level.INFO, "Processing Message(Secondary Device): " + messageId);
	                        handleSecondaryDeviceRequest(workspaceMessage.getStructMessage());
	    	                break;
	    	            case 36:
	                        logger.log(Level.INFO, "Processing Message(Third Device): " + messageId);
	                        handleThirdDeviceRequest(workspaceMessage.getStructMessage());
	    	                break;
	    	            case 46:
	                        logger.log(Level.INFO, "Processing Message(Fourth Device): " + messageId);
	                        handleFourthDeviceRequest(workspaceMessage.getStructMessage());
	    	                break;
	    	            case 56:
	                        logger.log(Level.INFO, "Processing Message(Fifth Device): " + messageId);
	                        handleFifthDeviceRequest(workspaceMessage.getStructMessage());
	    	                break;
	    	            case 66:
	                        logger.log(Level.INFO, "Processing Message(Sixth Device): " + messageId);
	                        handleSixthDeviceRequest(workspaceMessage.getStructMessage());
	    	                break;	    	               
	    	                
	                case 50:
	                    logger.log(Level.INFO, "Processing Message(Create WorkSpace Connect): " + messageId);
	                    // The whole message is passed on, not just its struct bytes, because the
	                    // tablet connection and its device IO both parse it.
	                    handleCreateWorkspaceTablet(workspaceMessage);
	                    break   ;       
	                    
	                case 51:
	                    logger.log(Level.INFO, "Processing Message(Pin down WorkSpace Connect): " + messageId);
	                    handlePenDownTablet();
	                    break;            	    
	                    
	                case 52:
	                    logger.log(Level.INFO, "Processing Message(Pin up WorkSpace Connect): " + messageId);
	                    handlePenUpTablet();
	                    break;		    	                
	    	    	    	                
	                case 53:
	                    logger.log(Level.INFO, "Processing Message(Disconnect WorkSpace Connect): " + messageId);
	                    handleDisconnectTablet(workspaceMessage.getStructMessage());
	                    break;                            
	
	    	            case 23:
	                        logger.log(Level.INFO, "Processing Message(Tablet Command): " + messageId);
	                        handleTabletCommand(workspaceMessage.getStructMessage());
	    	                break;
	
	    	                
	    	            // Message 100 runs a full discovery, exactly as message 8 does.
	    	            case 100:
	                        logger.log(Level.INFO, "Processing Message(Close Device): " + messageId);
	                        handleDiscoverDevicesRequest();
	    	                break;
	    	              
	    	             
                        // note messages
	                    case 200:
	                        logger.log(Level.INFO, "Processing Message(Note Pasted): " + messageId);
	                        handleNotePastedCommand(workspaceMessage.getStructMessage());
	                        
	    	                break;
                            
                        // MU events    
	                    case 201:
	                        logger.log(Level.INFO, "Processing Message(MU Session Started): " + messageId);
	                        handleMUSessionCommand(true);
	                        break;
	                    
	                    case 202:
	                        logger.log(Level.INFO, "Processing Message(MU Session Stopped): " + messageId);
	                        handleMUSessionCommand(false);
	                        break;
                            
	                        
	    	            // Unknown ids are only logged, so a newer client can send ids this switch
	    	            // does not know without breaking anything.
	    	            default:
	                        logger.log(Level.WARNING, "Unknown WorkSpace message: " + workspaceMessage.toString());                                
	                        break;
	    	        }                                                           
	            }
            }
        }
        catch (IOException e)
        {
            // IOException is rethrown so the caller sees transport failures; every other exception
            // is logged and swallowed, so one bad message never stops later ones from being
            // processed.
            throw e;
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Workspace Message Error: ", ex);
        }
    }

    /**
     * True marks the session as running and false marks it as stopped; nothing is sent back to the
     * client.
     */
    private void handleMUSessionCommand(boolean intSession)
    {
        WorkspaceMUSessionManager.getInstance().setSessionRunning(intSession);
    }
    
    /**
     * Handles messages from the workspace application that are used to control some of the 
     * miscellaneous aspects if the Workspace part of this application.
     * For example, Curtain, Spotlight, etc.
     * 
     * @param bytes The encoded workspace message.
     */
    private void handleTabletCommand(byte[] bytes) 
    {
      int value = CommandStruct.getValue(bytes);
      // 506 opens the same form as DEVICEMANAGER; command values that match no branch are silently
      // ignored.
      if (value == 506)
      {
          DeviceManagerTray.INSTANCE.setDMFormVisible();
      }
      else if (value == WorkspaceCommandId.STARTKEYBOARD.getCommandId())
      {
         ApplicationLauncher.openOnScreenKeyboard();
      }
      else if (value == WorkspaceCommandId.STARTCURTAIN.getCommandId())
      {
          ApplicationLauncher.openApplication(ApplicationProperties.getApplicationProperties().getValue("IWCurtain"));
      }
      else if (value == WorkspaceCommandId.STARTSPOTLIGHT.getCommandId())
      {
          ApplicationLauncher.openApplication(ApplicationProperties.getApplicationProperties().getValue("IWSpotlight"));        	
      }
      else if (value == WorkspaceCommandId.DEVICEMANAGER.getCommandId())
      {
          DeviceManagerTray.INSTANCE.setDMFormVisible();
      }
      else if (value == WorkspaceCommandId.DOPARTIAL.getCommandId())
      {
    	  WorkspaceCommand.partialCaptureCommand.execute(null);
      }      
      
    }


    /**
     * Handles messages from the workspace application that are used for the "BEEP" function
     * 
     * @param bytes The encoded workspace message.
     */
    private void handleBeepDeviceRequest(byte[] bytes)
    {
        int deviceId = CommandStruct.getDeviceIDFromAPIRequestMessage(bytes);
        
        // Ids of zero or below are dropped without a log entry, so only positive ids are looked
        // up.
        if(deviceId > 0)
        {
            IDevice device = inputDevices.getInputDevice(deviceId);
            
            // A non-pointer device with this id is logged as missing, the same as an unknown id.
            if(device != null && device instanceof IPointerDevice)
            {
                ((IPointerDevice)device).beep();
            }
            else
            {
                logger.log(Level.SEVERE, "No device with id " + deviceId + " found during BEEP_DEVICE API request");
            }
        }
    }
    
    /**
     * Handles messages from a workspace application that are used for the "Connect" function.
     * 
     * @param bytes The encoded and packed message.
     */
    private void handleConnectRequest(byte[] bytes)
    {
        int deviceId = CommandStruct.getDeviceIDFromAPIRequestMessage(bytes);
        
        if(deviceId > 0)
        {
            IPointerDevice device = inputDevices.getPointerDevice(deviceId);
            
            if(device != null)
            {
                // As the main form's Connect does, the input thread starts once connect succeeds.
                if(device.connect())
                {
                    device.startProcessInputThread();
                }
            }
            else
            {
                logger.log(Level.SEVERE, "No device with id " + deviceId + " found during CONNECT_DEVICE API request");
            }
        }        
    }
    
    /**
     * Handles messages from a workspace application that are used for the "Disconnect" function.
     * 
     * @param bytes The encoded and packed message.
     */
    private void handleRemoveDeviceRequest(byte[] bytes)
    {
        int deviceId = CommandStruct.getDeviceIDFromAPIRequestMessage(bytes);
        
        if(deviceId > 0)
        {
            IDevice device = inputDevices.getInputDevice(deviceId);
            
            if(device != null)
            {
                // The device is disconnected before it leaves the list, so a listener reacting to
                // the disconnect still finds it in the model.
                device.disconnect();
                inputDevices.removeElement(device);
            }
            else
            {
                logger.log(Level.SEVERE, "No device with id " + deviceId + " found during REMOVE_DEVICE API request");
            }
        }
    }
    
    /**
     * Handles messages from a workspace application that are used for the "Discover" function.
     */
    private void handleDiscoverDevicesRequest()
    {
        // connect to all of the devices.
        new DeviceDiscoveryService(inputDevices).discoverAndConnectAllDevices();
    }
    
    /**
     * Handles messages from a workspace application that are used for the "InitApp" function.
     * 
     * @param bytes The encoded and packed message.
     */
    private void handleInitRequest(byte[] bytes)
    {
        // get the version of the application.
        try
        {
            // A bad version payload is only logged; init still goes on to send the locale.
            application.setVersion(CommandStruct.getVersionFromAPIRequestMessage(bytes));
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to send init message: " + ex.toString());                                        
        }              
    }
    
    /**
     * Handles messages from a workspace application that are used for the "Tablet Status" function.
     */
    private void handleTabletStatusRequest()
    {
        
        // Status code 1 is sent for each pointer device in turn; if one send fails, it is logged
        // and the loop moves on to the next device.
        IPointerDevice[] allDevices = inputDevices.getPointerDeviceList().toArray(new IPointerDevice[0]);
        // send back the status of all of the devices.
        for (int i = 0; i < allDevices.length; i++)
        {
            try
            {
                IPointerDevice device = allDevices[i];
                logger.log(Level.INFO, "Status Message: Added device to device list sent to Workspace: " + device.getDisplayName() + "[" + device.getDeviceId() + "]");                    
                sendTabletStatusMessage(1, device);
            }
            catch (Exception ex)
            {
                // The catch reads allDevices[i] again, so a null entry would throw here, outside
                // this try.
                logger.log(Level.SEVERE, "Unable to send tablet status message for device(" + allDevices[i] + ")[" + allDevices[i].getDeviceId() + "]: " + ex.toString());
            }
        }        
    }
    
    /**
     * Sends a message to the workspace application with information about the device.
     * 
     * @param msgId The message to send to the workspace application.
     * @param device The device that this message is sending the information of.
     */
    public void sendTabletStatusMessage(int msgId, IPointerDevice device)
    {
        try
        {
            // On other systems a client older than Java 5 gets no status message at all; the send
            // is skipped without any log entry.
            if(OSdetection.isWindowsOS() || this.application.isWorkspaceJava5orHigher())
            {
                logger.log(Level.INFO, "Sending tablet status message for device: " + device.getDisplayName() + "[" + device.getDeviceId() + "]" + " MessageID [" + msgId + "]");
                IClientMessage message = WorkspaceMessageFactory.buildTabletStatusMessage(msgId, device);
                this.application.sendMessageToClient(message);
                logger.log(Level.INFO, message.toString());                
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to send tablet status message for device(" + device + ")[" + device.getDeviceId() + "]: " + ex.toString());
        }        
    }
    
    /**
     * Handles messages from a workspace application that are used for the "Tablet Info" function.
     * 
     * @param bytes The encoded and packed message.
     */
    private void handleTabletInfoRequest(byte[] bytes)
    {
        // A null payload is ignored without a reply, so the client gets no answer.
        if(bytes != null)
        {
            // The device id is read from the value field here, while hijack requests read it from
            // the device id field.
            int deviceId = CommandStruct.getValue(bytes);
            logger.log(Level.INFO, "Tablet Info Request: for deviceId: [" + deviceId + "]");
            
            
            IPointerDevice device = null;
            try
            {
                device = inputDevices.getPointerDevice(deviceId);
                if(device != null)
                {
                    logger.log(Level.INFO, "Found Tablet: " + device.getDisplayName() + "[" + device.getDeviceId() + "]");
                    // The reply uses message id 2, the same id as the request.
                    IClientMessage message = WorkspaceMessageFactory.buildTabletInfoMessage(2, device);
                    application.sendMessageToClient(message);
                    logger.log(Level.INFO, message.toString());                                                
                }
            }
            catch (Exception ex)
            {
                logger.log(Level.SEVERE, "Unable to send tablet info message for device(" + device + ")");
            }  
        }
    }
    
    /**
     * Handles messages from a workspace application that are used for the "Locale" message.
     * 
     * @param bytes The encoded and packed message.
     */
    private void handleLocaleRequest(byte[] bytes)
    {
        // NOTE: we don't send a reply to the Workspace application.
        
        try
        {
            // set the application locale.
            int localeInt = CommandStruct.getValue(bytes);
            // Locale changes are not answered directly; the LocaleManager event reaches
            // localeChanged, which sends the locale back out.
            LocaleManager.fireLocaleChanged(this, SupportedLocales.getLocale(localeInt));
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to send locale message: " + ex.toString());
        }        
    }
    
    /**
     * Handles messages from a workspace application that are used for the "Hijack" function.
     * 
     * @param bytes The encoded and packed message.
     */
    private void handleHijackRequest(byte[] bytes)
    {  
        if(bytes != null)
        {
            int deviceId = CommandStruct.getDeviceId(bytes);
            int messageValue = CommandStruct.getValue(bytes);
            // Zero is sent back when the device is missing, the lookup throws, or the request is
            // an unhijack.
            int hijackValue = 0;
            
            try
            {
                IPointerDevice device = inputDevices.getPointerDevice(deviceId);                
                if(device != null)
                {
                    // A value of 1 asks for hijack; any other value means unhijack.
                    if(messageValue == 1)
                    {
                        logger.info("**************** WorkspaceInputProcessor.handleHijackRequest(): Handling Hijack Request for Device(" + deviceId + ")");
                        hijackValue = device.hijack();
                    }
                    else
                    {
                        logger.info("**************** WorkspaceInputProcessor.handleHijackRequest(): Handling UnHijack Request for Device(" + deviceId + ")");                        
                        device.unsetHijackMode();
                    }
                }
                else
                {
                    logger.severe("No device found for id = " + deviceId + " in Hijack message. Hijack message = " + messageValue);                                        
                }
            }
            catch(Exception ex)
            {
                logger.severe("Unable to hijack device: " + ex.toString());                                        
            }
            
            // A reply is always sent once the payload is present, even after a failure, so the
            // client never waits forever.
            sendHijackMessage(21, deviceId, hijackValue);
        }
        else
        {
            logger.severe("Command message was null for hijack message.");
        }
    }

    /**
     * Handles messages from the workspace application that are used for the "Hijack secondary devices" function.
     * 
     * @param bytes The encoded and packed workspace message.
     */
    private void handleSecondaryDeviceRequest(byte[] bytes)
    {
        // There is no null check here as in handleHijackRequest, so a null payload fails outside
        // the try block and is caught in processInput without any reply.
        int deviceId = CommandStruct.getDeviceId(bytes);
        int messageValue = CommandStruct.getValue(bytes);
        int hijackValue = 0;

        try
        {
            // get the device
            IPointerDevice device = inputDevices.getPointerDevice(deviceId);
            // A missing device causes a NullPointerException that the catch logs; a reply carrying
            // zero is still sent.
            if(messageValue == 1)
            {
                hijackValue = device.getSecondaryPenPort();
            }
            else
            {
                // 2 selects the secondary port; the third to sixth handlers pass 3 to 6 in the
                // same way.
                device.unsetHijackMode(2);
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to get secondary device: " + ex.toString());
        }     
        
        // send back the result
        sendHijackMessage(26, deviceId, hijackValue);
    }    

    /**
     * Handles messages from a workspace application that are used for the "Hijack third devices" function.
     * 
     * @param bytes The encoded and packed workspace message.
     */
    private void handleThirdDeviceRequest(byte[] bytes)
    {
        int deviceId = CommandStruct.getDeviceId(bytes);
        int messageValue = CommandStruct.getValue(bytes);
        int hijackValue = 0;

        try
        {
            // get the device
            IPointerDevice device = inputDevices.getPointerDevice(deviceId);
            if(messageValue == 1)
            {
                hijackValue = device.getThirdTouchPort();
            }
            else
            {
                device.unsetHijackMode(3);
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to get third device: " + ex.toString());
        }     
        
        // send back the result
        sendHijackMessage(36, deviceId, hijackValue);
    }    
    
    /**
     * Handles messages from a workspace application that are used for the "Hijack fourth devices" function.
     * 
     * @param bytes The encoded and packed workspace message.
     */
    private void handleFourthDeviceRequest(byte[] bytes)
    {
        int deviceId = CommandStruct.getDeviceId(bytes);
        int messageValue = CommandStruct.getValue(bytes);
        int hijackValue = 0;

        try
        {
            // get the device
            IPointerDevice device = inputDevices.getPointerDevice(deviceId);
            if(messageValue == 1)
            {
                hijackValue = device.getFourthTouchPort();
            }
            else
            {
                device.unsetHijackMode(4);
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to get fourth device: " + ex.toString());
        }     
        
        // send back the result
        sendHijackMessage(46, deviceId, hijackValue);
    }     
    
    /**
     * Handles messages from a workspace application that are used for the "Hijack fifth devices" function.
     * 
     * @param bytes The encoded and packed workspace message.
     */
    private void handleFifthDeviceRequest(byte[] bytes)
    {
        int deviceId = CommandStruct.getDeviceId(bytes);
        int messageValue = CommandStruct.getValue(bytes);
        int hijackValue = 0;

        try
        {
            // get the device
            IPointerDevice device = inputDevices.getPointerDevice(deviceId);
            if(messageValue == 1)
            {
                hijackValue = device.getFifthTouchPort();
            }
            else
            {
                device.unsetHijackMode(5);
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to get fifth device: " + ex.toString());
        }     
        
        // send back the result
        sendHijackMessage(56, deviceId, hijackValue);
    }     
    
    /**
     * Handles messages from a workspace application that are used for the "Hijack sixth devices" function.
     * 
     * @param bytes The encoded and packed workspace message.
     */
    private void handleSixthDeviceRequest(byte[] bytes)
    {
        int deviceId = CommandStruct.getDeviceId(bytes);
        int messageValue = CommandStruct.getValue(bytes);
        int hijackValue = 0;

        try
        {
            // get the device
            IPointerDevice device = inputDevices.getPointerDevice(deviceId);
            if(messageValue == 1)
            {
                hijackValue = device.getSixthTouchPort();
            }
            else
            {
                device.unsetHijackMode(6);
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to get sixth device: " + ex.toString());
        }     
        
        // send back the result
        sendHijackMessage(66, deviceId, hijackValue);
    }     
    
    /**
     * Sends a hijack message to the WS app with the value of messagevalue
     * @param command hijack message command
     * @param deviceId the device the message is about
     * @param messageValue what to send in the message 
     */
    private void sendHijackMessage(int command, int deviceId, int messageValue)
    {
        // send back the result
        try
        {
            IClientMessage message = WorkspaceMessageFactory.buildCommandMessage(command, deviceId, messageValue);
            logger.info("**************** WorkspaceInputProcessor.sendHijackMessage(): Sending Hijack Message back to WS for Device(" + deviceId + ")"
            		+ " Value (" + messageValue +")");
            application.sendMessageToClient(message);
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to send hijack message: " + ex.toString());                    
        }       
    }
    
    /**
     * Creates the workspace tablet device from a workspace message and makes it the presenter.
     * 
     * @param message The workspace message describing the tablet.
     */
    private void handleCreateWorkspaceTablet(WorkspaceMessage message) 
    {
        try
        {
            // The tablet is stored in a static field, so it is shared by every processor instance;
            // a second create message replaces the old reference without removing the old device
            // from the list.
            tablet = new InputDevice("", DeviceIDGenerator.getNextId(), new DeviceInputProcessor(new PadCommandMap()), null);        
            // The tablet is built from Workspace messages, so it must not be reconnected at
            // startup.
            tablet.setConnectOnStartup(false);
            tablet.setConnection(new WorkspaceTabletConnection(message.toString()));
            
            // set the connection params, and parse the workspace tablet info.
            WorkspaceTabletDeviceIO tdi = ((WorkspaceTabletDeviceIO)tablet.getConnection().connect(""));
            // The message must be parsed before setDeviceIO so the tablet never holds IO without
            // its parsed settings.
            tdi.parseWorkspaceMessage(message);
            tablet.setDeviceIO(tdi);  
    
            // always set as presenter
            tablet.setIsPresenter(true);
    
            // The tablet is added before the loop below so that it shows up in the pointer list
            // and is skipped by the identity check.
            inputDevices.addElement(tablet);                
    
            // put all devices that are not the tablet into normal mode...
            IPointerDevice[] devices = inputDevices.getPointerDeviceList().toArray(new IPointerDevice[0]);
            for(IPointerDevice pDevice : devices)
            {
                // An identity check is used so that only this exact tablet instance stays
                // presenter.
                if(tablet != pDevice)
                {
                    pDevice.setIsPresenter(false);   
                }
            }         
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Exception thrown: ", ex);
        }
    }
	
    /***
     * Is called when the pen down is received 
     */
    private void handlePenDownTablet()
    {
        // Pen events that arrive before a create message, or after a disconnect, are ignored.
        if (tablet != null)
        {        	
        	((WorkspaceTabletDeviceIO)tablet.getDeviceIO()).createPenDownMessage();
        }
    }

    /***
     * Is called when the pen up is received
     */
    private void handlePenUpTablet()
    {
        if (tablet != null)
        {        	
        	((WorkspaceTabletDeviceIO)tablet.getDeviceIO()).createPenUpMessage();
        	// The active device is cleared after pen-up so the next pen-down starts with no device
        	// chosen.
        	tablet.clearActiveDevice();
        }
    }
    
    /**
     * Is called when workspace is finishing and device should be disconnected
     */
    protected void handleDisconnectTablet(byte[] bytes) 
    {
        if(tablet != null)
        {
            // Status 4 is sent after the tablet is removed but before the field is cleared,
            // because the message needs the device to build it.
            inputDevices.removeElement(tablet); 
            sendTabletStatusMessage(4, tablet);
            
            tablet = null;
        }
    }
    
    /**
     * Handles device state changed events
     */
    @Override
    public void handleDeviceStateChanged(IDevice device, DeviceStateChange state)
    {
        // Status codes used here: 3 means connected, 4 disconnected and 1 unchanged; devices that
        // are not pointers send nothing.
        if(device instanceof IPointerDevice)
        {
            switch(state)
            {
                case CONNECT_SUCCEEDED:
                {
                    logger.log(Level.INFO, "Device state changed event: connected " + device.getDisplayName() + "[" + device.getDeviceId() + "]");                    
                    sendTabletStatusMessage(3, (IPointerDevice)device);
                    break;
                }
                
                case DISCONNECTED:
                {
                    logger.log(Level.INFO, "Device state changed event: disconnected " + device.getDisplayName() + "[" + device.getDeviceId() + "]");                      
                    sendTabletStatusMessage(4, (IPointerDevice)device);
                    break;
                }
                
                case NO_CONNECTION_CHANGE:
                // A presenter change is reported as a plain status refresh, code 1.
                case PRESENTER_CHANGED:
                {
                    logger.log(Level.INFO, "Device state changed event: NO_CONNECTION_CHANGE " + device.getDisplayName() + "[" + device.getDeviceId() + "]");                      
                    sendTabletStatusMessage(1, (IPointerDevice)device);
                    break;
                }
                
                default:
                    break;
            }
        }
    }

    /**
     * Tells the workspace application about an active device, that transducer has changed on a tethered tablet
     * and when deactivating
     */
    public void activeDevice(IDevice device, TabletTransducer transducer)
    {
        try
        {            
            if(OSdetection.isWindowsOS() || this.application.isWorkspaceJava5orHigher())
            {
                IClientMessage message;
                
                // On deactivate, -1 is sent for both device and transducer; device.getDisplayName
                // is still called after the send, so a null device throws there and is logged.
                if (TabletTransducer.TABLET_TRANSDUCER_DEACTIVATE == transducer)
                {
                    // no device is active any more
                    message = (WorkspaceMessageFactory.buildCommandMessage(28, (-1), (-1)));
                }
                else
                {
                    message = (WorkspaceMessageFactory.buildCommandMessage(28, device.getDeviceId(), transducer.getValue()));
                }
                
                this.application.sendMessageToClient(message);      
                logger.log(Level.INFO, "Sent active device message: " + device.getDisplayName() + "[" + device.getDeviceId() + "] transducer[" + transducer + "]");
                // After each active-device message the thread sleeps 20 ms, which slows
                // back-to-back sends to the client.
                sleep();                
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to send tablet changes message: ", ex);                    
        }      
    }
    
    /**
     * Tells the workspace application that the locale has changed.
     */
    @Override
    public void localeChanged(LocaleEvent event)
    {
        try
        {            
            IClientMessage message;
            
            // Windows or Java 5+ clients get a binary command; other clients get an XML string
            // message.
            if(OSdetection.isWindowsOS() || this.application.isWorkspaceJava5orHigher())
            {
                // send the locale int as the value with the command
                message = WorkspaceMessageFactory.buildCommandMessage(17, 0, SupportedLocales.getLocaleInt(event.getLocale()));
                logger.log(Level.INFO, "Sent locale message[" + Arrays.toString(message.getBytes()) + "]");                        
            }
            else
            {
                // the string version of the locale.
                message = new StringLocaleMessage(event.getLocale());
                logger.log(Level.INFO, "Sent locale message[" + message.getXML() + "]");                        
            }
            
            this.application.sendMessageToClient(message);                           
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to send locale message: ", ex);                    
        }       
    }

    /**
     * Sends an event with the current locale from the LocaleManager.
     */
    public void sendCurrentLocaleMessage()
    {
        // create a locale event from the current locale.
        localeChanged(new LocaleEvent(this, LocaleManager.getCurrentLocale()));         
    }
    
    /**
     * Helper method to force the thread to sleep for a certain period.
     */
    private void sleep()
    {
        try
        {
            Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
            // An interrupt is only printed and the thread's interrupt flag is not restored.
            e.printStackTrace();
        }
    }

    /**
     * Called when discovery is starting.
     */
    @Override
    public void discoveryStarted()
    {
        try
        {           
            IClientMessage message;            
            if(OSdetection.isWindowsOS() || this.application.isWorkspaceJava5orHigher())
            {
                // single word commands
                message = WorkspaceMessageFactory.buildCommandMessage(9, 0, 9);
                logger.log(Level.INFO, "Sent discovery started message.");                        
            }
            else
            {
               // the string version of the started message.
               message = new StringDiscoveryStartedMessage();
               logger.log(Level.INFO, "Sent discovery started message[" + message.getXML() + "]");
            }
               
            this.application.sendMessageToClient(message);                                         
         }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to send discovery started message: ", ex);                    
        }               
    }

    /**
     * Called when discovery has ended.
     */
    @Override
    public void discoveryFinished()
    {
        try
        {
            IClientMessage message;
            if(OSdetection.isWindowsOS() || this.application.isWorkspaceJava5orHigher())
            {
                // single word commands
                message = WorkspaceMessageFactory.buildCommandMessage(10, 0, 10);
                logger.log(Level.INFO, "Sent discovery ended message.");                        
            }
            else
            {
                // the string version of the finished message.
                message = new StringDiscoveryFinishedMessage();
                logger.log(Level.INFO, "Sent discovery ended message[" + message.getXML() + "]");                        
            }
                    
            this.application.sendMessageToClient(message);     
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, "Unable to send discovery ended message: ", ex);                    
        }          
    }

    /**
     * Notify the workspace application that a note has been pasted
     * @param bytes message containing the device id which the note was pasted
     */
    private void handleNotePastedCommand(byte[] bytes)
    {
        int deviceId = CommandStruct.getDeviceId(bytes);
        
        // Device ids of zero or below are ignored, and nothing is sent back to the client.
        if(deviceId > 0)
        {
            NoteManager.getManager().notePasted(deviceId);        
        }   
    }    
}
