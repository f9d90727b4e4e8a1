package zalritia.dm.devices;

import zalritia.dm.ApplicationProperties;
import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IPointerDevice;
import zalritia.dm.RFCommHub;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.DeviceSketchMessageData;
import zalritia.dm.connections.DeviceSoftkeyConfigMessageData;
import zalritia.dm.connections.DeviceStatusMessageData;
import zalritia.dm.connections.DeviceTouchEventMessageData;
import zalritia.dm.connections.MobiViewService;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.ui.ApplicationLauncher;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.Utilities;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.logging.Logger;

public class MobiTouchMessageProcessor {
  
  private static final Logger logger = Logger.getLogger(MobiTouchMessageProcessor.class.getName());
  
  
  public static void processMobiTouchMessage(IPointerDevice device, DeviceMessage dmessage)
  {
    switch (dmessage.getMessageType()) {
      case 19: // softkey configuration
        processSofkeyConfigurationMessage(device, (DeviceSoftkeyConfigMessageData) dmessage.getAdvancedMessageDataObject());
        break;
      case 17: // touch event
        processTouchEventMessage(device, (DeviceTouchEventMessageData)dmessage.getAdvancedMessageDataObject());
        break;
      case 20: // status
        processStatusMessage(device, (DeviceStatusMessageData)dmessage.getAdvancedMessageDataObject());
        break;
      case 21: // status with startup flags
        processStatusMessageStartupFlags(device, (DeviceStatusMessageData)dmessage.getAdvancedMessageDataObject());
        break;
      case 16: // sketch data
        processSketchDataMessage(device, (DeviceSketchMessageData) dmessage.getAdvancedMessageDataObject());
        break;
      default:
        break;
    }    
  }
  
  private static void processSofkeyConfigurationMessage(IPointerDevice device, DeviceSoftkeyConfigMessageData softkeyData)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(softkeyData == null){
      throw new IllegalArgumentException("The argument for softkeyData cannot be Null.");
    }
    int [] softkeyConfig = softkeyData.getButtonArray();
    MobiTouchCommandMap mobiTouchCommandMap = new MobiTouchCommandMap();
    mobiTouchCommandMap.getCommandMap().putAll(device.getCommandMap().getCommandMap());
    
    mobiTouchCommandMap.updateWorkspaceCommandMap(softkeyConfig);
  
    device.setCommandMap(mobiTouchCommandMap);

    // Test if the default favorites page changes based on the currently loaded list in the device.
     if (mobiTouchCommandMap.updateDefaultFavoritesCommangMap() == true)
      InputDeviceListModel.getInstance().saveDevices();
  }

  private static void processStatusMessage(IPointerDevice device, DeviceStatusMessageData payload)
  {
    handleActivePageUpdates(device, payload.getCurrentPageNumber(), true);
    handleLocaleSettings(device, payload);
  }

  private static void processStatusMessageStartupFlags(IPointerDevice device, DeviceStatusMessageData payload)
  {
    handleActivePageUpdates(device, payload.getCurrentPageNumber(), true);
    handleAutoStartSettings(device, payload);
    handleLocaleSettings(device, payload);
  }

   private static void processTouchEventMessage(IPointerDevice device, DeviceTouchEventMessageData touchEvent)
  {
    switch (touchEvent.getActionType()) {
      case 1: // go to page
        logger.info("GoTO Page Event");
        MobiTouchMessageProcessor.processGoToPageTouchEvent(device, touchEvent);
        break;
      case 2: // go to last page
        MobiTouchMessageProcessor.processLocaleSelection(device, touchEvent);
        MobiTouchMessageProcessor.processGoToLastPageTouchEvent(device, touchEvent);
        logger.info("Go To Last Page Event");
        break;
      case 7: // workspace data
        MobiTouchMessageProcessor.processWSDataTouchEvent(device, touchEvent);
        break;
      case 3: // send event data
        logger.info("Send Event Data");
        MobiTouchMessageProcessor.processSendEventDataTouchEvent(device, touchEvent);
        break;
      case 5: // send key
        MobiTouchMessageProcessor.processSendKeyTouchEvent(device, touchEvent);
        logger.info("Send Key Event");
        break;
      default:
        break;
    }
  }
  
  private static void processGoToLastPageTouchEvent(IPointerDevice device, DeviceTouchEventMessageData touchEvent)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(touchEvent == null){
      throw new IllegalArgumentException("The argument for touchEvent cannot be Null.");
    }
    int pageNo = (int) touchEvent.getPayload();
    handleActivePageUpdates(device, pageNo);
  }
  
  private static void processSendKeyTouchEvent(IPointerDevice device, DeviceTouchEventMessageData touchEvent)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(touchEvent == null){
      throw new IllegalArgumentException("The argument for touchEvent cannot be Null.");
    }
    if(isPriorityLWDevice(device)){
      VirtualKey vKey = new VirtualKey((char) (int) touchEvent.getPayload(), device);
      VirtualKeyBoardManager.getInstance().add(vKey);
      vKey = null;
    }
    logger.info("Key Pressed: " + touchEvent.getPayload());
  }
  
  private static void processWSDataTouchEvent(IPointerDevice device, DeviceTouchEventMessageData touchEvent)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(touchEvent == null){
      throw new IllegalArgumentException("The argument for touchEvent cannot be Null.");
    }
    IDeviceCommand command = WorkspaceCommand.getCommand((int)touchEvent.getPayload());
    if (command != null)
    {
      if(!executeDirectly(command)) {
        command.execute(device);
      }
    }    
  }
  
  /**
   *  Processes send-event-data touch events, handling Favorites Page objects first.
   */
  private static void processSendEventDataTouchEvent(IPointerDevice device, DeviceTouchEventMessageData touchEvent)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(touchEvent == null){
      throw new IllegalArgumentException("The argument for touchEvent cannot be Null.");
    }

    // 4 is the page id for Favorites Page.
    // If the touch event came from Favorites Page , first process the favorite commands.
    if (touchEvent.getCurrentPageNumber() == 4)
    {
      // 201 - 208 is range of object IDs associated with the Favorites Page.
      if (touchEvent.getObjectID() >= 201 && touchEvent.getObjectID() <= 208) {
        int objectID = touchEvent.getObjectID();
        //If the Favorites Page being viewed from MobiView is the 2nd page. Increase the objectID by "8" to process the commands associated with other favorites Page.
        if (MobiViewService.getInstance().getFavoritesPage(device) == 2)
          objectID = (objectID + 8);
        final IDeviceCommand command = device.getCommandMap().getCommandMap().get(objectID);
        if (command != null) {
          if (!executeDirectly(command))
            command.execute(device);
        }
      } // ObjectID (6) switches to Favorites page #2
    else if (touchEvent.getObjectID() == 6) {
        MobiTouchFavoritePageManager.getInstance().showPage(device, 2);
      } // ObjectID (5) switches back to Favorites page #1
    else if (touchEvent.getObjectID() == 5) {
        MobiTouchFavoritePageManager.getInstance().showPage(device, 1);
      }
    }
    
    // for other sendEventData touch Event types.
    final IDeviceCommand command = SendEventDataTouchEventCommandFactory.getInstance().createCommand(touchEvent.getCurrentPageNumber(), touchEvent.getObjectID());
    if (command != null)
    {
      command.setPayload(touchEvent.getPayload());
      command.execute(device);
    }      
  }
  
  
  private static void processGoToPageTouchEvent(IPointerDevice device, DeviceTouchEventMessageData touchEvent)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(touchEvent == null){
      throw new IllegalArgumentException("The argument for touchEvent cannot be Null.");
    }
    int pageNo = (int) touchEvent.getPayload();
    handleActivePageUpdates(device, pageNo );
  }
  
  private static void processLocaleSelection(IPointerDevice device, DeviceTouchEventMessageData touchEvent)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(touchEvent == null){
      throw new IllegalArgumentException("The argument for touchEvent cannot be Null.");
    }
    if(touchEvent.getCurrentPageNumber() == 12) {     /*LOCALE DUMMY PAGE ID*/     
      device.sendMessageToDevice(RFCommHIDMessageFactory.buildQueryStatusCommandByteMessage(new byte[]{0, 0, 0, 0}));
    }   
  }
  
  private static void handleActivePageUpdates(IPointerDevice device, int pageNo )
  {
     handleActivePageUpdates(device, pageNo, false);
  }
  
  private static void handleActivePageUpdates(IPointerDevice device, int pageNo, boolean isStatusMessage )
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    MobiViewService.getInstance().setPage(device, pageNo );
    switch (pageNo)
    {
    case 1: //Home Page
        initializeHomePage(device);
      break;
    case 4: //Favorites Page
        initializeFavoritesPage(device);
      break;
    case 3: //Annotate Page
        initializeAnnotatePage(device);
      break;
    case 6: //Notes Page
        initializeNotesPage(device, isStatusMessage);
      break;
    case 7: //Settings Page
        initializeSettingsPage(device);
      break;
    case 5: //Virtual Keyboard Page
        initializeKeyboardPage(device);
      break;
    case 8: //List Page
        initializeListPage(device);
      break;
    case 9: //MU Page
        initializeMUPage(device);
      break;
    case 10: //Reports Page
        initializeReportsPage(device);
      break;
    case 11: // Grid Page
        initializeGridPage(device);
      break;
      case 20: //About Page
        initializeAboutPage(device);
        break;
    case 32: // Page 32: reconnect a connected RF device
      if (device.getConnectionType().isRF() &&
            device.isConnected()) {
        device.connect();
      }
      break;
     case 2: //Verbal Answer Page
        initializeVervalQuestionPage(device);
      break;  
    }
  }
  
   private static void initializeVervalQuestionPage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
     sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(2, 1));
  }


  private static void initializeGridPage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(11, 1));
  }

  private static void initializeListPage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(8, 1));
  }

  private static void initializeMUPage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(9, 1));
  }

  private static void initializeAboutPage(IPointerDevice device)
  {
    if (device == null)
    {
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }

    String aboutInfo = Utilities.buildApplicationVersionInfo();
    String firmwareVersionInfo = getRFHubFirmwareVersionString(device);
    if(!(firmwareVersionInfo.trim().equalsIgnoreCase("")))
    {
      aboutInfo = firmwareVersionInfo + "\n" + aboutInfo;
    }
    sendStringMessageToDevice(device,20, 11, aboutInfo);
    sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(20, 1));

  }

  private static String getRFHubFirmwareVersionString(IPointerDevice device)
  {
    if (device == null)
    {
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }

    String firmwareVersionInfo = "";
    try
    {
      RFCommHub hub = DeviceDiscoveryService.getInstance().findRfHubFromConnectedDevice(device);
      if (hub != null)
      {
        firmwareVersionInfo = "Hub "+ DmResourceBundle.getString("FIRMWARE_LABEL") + " " +
          Utilities.formatInputDeviceFirmwareString(hub.getInputDevice().getFirmware());
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    return firmwareVersionInfo;
  }

  private static void initializeReportsPage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(10, 1));
  }

  private static void initializeNotesPage(IPointerDevice device, boolean isStatusMessage)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if (!isStatusMessage)
    {
      NoteManager.getManager().addNote(device);
      sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(6, 1));
    }
  }

  private static void initializeKeyboardPage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    VirtualKeyBoardManager.getInstance().initVKManager();
    sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(5, 29));

  }  
  
  public static void sendEnableReportsOnMobiView(IPointerDevice device)
  {
     sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(1, 104));
     logger.info("Sending Message to enable Reports button.");
  }
  
  private static void initializeHomePage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    ApplicationProperties properties = ApplicationProperties.getApplicationProperties();
    // Reports stay enabled if any reporting application is installed or the preference is set.
    if(!(properties.getCPSVersion().equals("")
          && properties.getResponseVersion().equals("")
          && properties.getFlowVersion().equals("")
          && properties.getCPSPPTVersion().equals("")) || 
        DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.SHOW_REPORTS_PREFERENCES))
    {
       sendEnableReportsOnMobiView(device);
    }
    else
    {
      sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateDisabledMessage(1, 104));
      logger.info("Sending Message to disable Reports button.");  
    }    
    
    if(properties.getWorkspaceVersion().equals("")) {       
      //Workspace not installed.
      sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateDisabledMessage(1, 101));
      logger.info("Sending Message to disable Workspace button.");       
    }
    else{
       sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(1, 101));
       logger.info("Sending Message to enable Workspace button.");         
    }
    
    
     sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(1, 102));
     logger.info("Sending Message to enable Favorites button.");   
    

    
     sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(1, 103));
     logger.info("Sending Message to enable Keyboard button.");
   
  }

  private static void initializeFavoritesPage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    // Requesting Favorites Manager to update the MobiView to appropriate values.
    MobiTouchFavoritePageManager.getInstance().initializeFavoritesPage(device);
    sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(4, 1));
  }
  
  private static void initializeSettingsPage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    ApplicationProperties properties = ApplicationProperties.getApplicationProperties();
    if (properties.getCPSVersion().equals("")) {
       sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateDisabledMessage(7, 13));
    }
    
    if(properties.getWorkspaceVersion().equals("")) { 
       sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateDisabledMessage(7, 14));
    }
    
    if(properties.getResponseVersion().equals("")) { 
       sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateDisabledMessage(7, 15));
    }
  }
  
  
  private static void initializeAnnotatePage(IPointerDevice device)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    for(Integer commandKey : device.getCommandMap().getCommandMap().keySet())
    {
      IDeviceCommand command = device.getCommandMap().getCommandMap().get(commandKey);
      if(command instanceof WorkspaceCommand){
        if(!command.isCommandSupported()){
          sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateDisabledMessage(3, commandKey));
          logger.fine("DISABLING SOFTKEY ID: " + commandKey);
        }else{
          sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(3, commandKey));
          logger.fine("ENABLING SOFTKEY ID: " + commandKey);
        }
      }
    }
     sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsStateEnabledMessage(3, 1));
    }
  
  public static void sendMessageToDevice(IPointerDevice device, byte[] packet)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(packet == null){
      throw new IllegalArgumentException("The argument for packet cannot be Null.");
    }
    device.sendMessageToDevice(packet);
  }
  
  private static void handleAutoStartSettings(IPointerDevice device, DeviceStatusMessageData payload)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(payload == null){
      throw new IllegalArgumentException("The argument for payload cannot be Null.");
    }
    if(isPriorityLWDevice(device)){
      if (payload.isAutoStartCPS() && !ApplicationProperties.getApplicationProperties().getCPSVersion().equals("")){
        ApplicationLauncher.openApplication(ApplicationProperties.getApplicationProperties().getValue("CPS"));
      }
      if (payload.isAutoStartWS() && !WorkSpaceApplication.getInstance().isConnected()){
        String key = ApplicationProperties.getApplicationProperties().getWorkspaceKey();
        if(!key.equals(""))
          ApplicationLauncher.openApplication(ApplicationProperties.getApplicationProperties().getValue(key));
      }
      if (payload.isAutoStartResponse() && !ApplicationProperties.getApplicationProperties().getResponseVersion().equals("")){
        ApplicationLauncher.openApplication(ApplicationProperties.getApplicationProperties().getValue("Response"));
      }
    }
  }
  
  private static void handleLocaleSettings(IPointerDevice device, DeviceStatusMessageData payload)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    if(payload == null){
      throw new IllegalArgumentException("The argument for payload cannot be Null.");
    }
    MobiViewService.getInstance().setLocale(device, payload.getLocale());
  }
  
  public static void sendStringMessageToDevice(IPointerDevice device, int page, int objectId, String str)
  {
    if(device == null){
      throw new IllegalArgumentException("The argument for device cannot be Null.");
    }
    String stringPackets[] = buildStringPackets(12, str);

    if(stringPackets.length > 0)
    {
      for(int i=0; i<stringPackets.length; i++)
      {
        if(i==0){
          sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsChangeStringMessage(page, objectId, stringPackets[i]));
        }else{
          sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsAppendStringMessage(page, objectId, stringPackets[i]));
        }
      }
    }else{
       sendMessageToDevice(device,RFCommHIDMessageFactory.buildModifyGraphicsChangeStringMessage(page, objectId, ""));
    }
  }
  
  public static String[] buildStringPackets(int maxPacketLength, String pString)
  {
    String result = null;
    String temp = null;
    String[] packets = null;
    int startIdx = 0;
    int endIdx = 0;
    int extraByteCount = 0;
    int stringLength = 0;
    int packetSize = 0;
    String stripped = "";
    
    if (pString != null)
    {
      stripped = pString;
    }
    
    if(maxPacketLength >= 1){
      packetSize = maxPacketLength;
    }else{
      packetSize = stripped.length() > 0 ? stripped.length(): 1;
    }

    stringLength = stripped.length() / packetSize;
    extraByteCount = stripped.length() % packetSize;
    if (extraByteCount > 0) {
      stringLength++;
    }

    packets = new String[stringLength];
    for (int i=0; i<stringLength; i++)
    {
      startIdx = i * packetSize;
      endIdx = startIdx + packetSize;
      if (endIdx > stripped.length()) {
        endIdx = stripped.length();
      }
      temp = stripped.substring(startIdx, endIdx);
      result = temp + (char)'\u0000';
      packets[i] = result;
    }
    return packets;
  }
  
  private static boolean executeDirectly(IDeviceCommand command)
  {
    boolean result = true;
    if (command.getActionString().equalsIgnoreCase(DmResourceBundle.getString("CURTAIN"))) {
      ApplicationLauncher.openApplication(ApplicationProperties.getApplicationProperties().getCurtainLocation());
    }
    else if (command.getActionString().equalsIgnoreCase(DmResourceBundle.getString("KEYBOARD"))) {
      ApplicationLauncher.openOnScreenKeyboard();
    }
    else if (command.getActionString().equalsIgnoreCase(DmResourceBundle.getString("SPOTLIGHT"))) {
      ApplicationLauncher.openApplication(ApplicationProperties.getApplicationProperties().getSpotlightLocation());
    }
    else {
      result = false;
    }
    return result;
  }
  
  private static void processSketchDataMessage(IPointerDevice device, DeviceSketchMessageData sketchData)
  {
    NoteManager.getManager().processSketchDataMessage(device, sketchData);
  }
  
  public static boolean isPriorityLWDevice(IPointerDevice device)
  {
    boolean result = false;
    IPointerDevice firstPointerDevice = InputDeviceListModel.getInstance().getFirstPointerDevice(DeviceType.MOBI_TOUCH);
    IPointerDevice connectedPresenterDevice = InputDeviceListModel.getInstance().getConnectedPresenterDevice(DeviceType.MOBI_TOUCH);

    if(connectedPresenterDevice != null){
      if(device.equals(connectedPresenterDevice)){
        result = true;
      }
    }else if(firstPointerDevice != null && device.equals(firstPointerDevice)){
      result = true;
    }
    return result;
  }  
}
