package zalritia.dm.devices;

import zalritia.dm.DeviceHijackListenerThread;
import zalritia.dm.IPointerDevice;
import zalritia.dm.Point;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.TouchMessage;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Routes touch messages to four workspace applications, each with its own listener thread and
 * port. Ports five and six are not supported.
 */
public class FourCursorHijackModeProcessor implements InputProcessor {

  private DeviceHijackListenerThread primaryHijackThread;
  private WorkSpaceApplication primaryApp;
  private InputProcessorFilter primaryFilter = new InputProcessorFilter();
  private int primaryListenerPort = -1;

  private DeviceHijackListenerThread secondaryHijackThread;
  private WorkSpaceApplication secondaryApp;
  private InputProcessorFilter secondaryFilter = new InputProcessorFilter();
  private int secondaryListenerPort = -1;

  private DeviceHijackListenerThread thirdHijackThread;
  private WorkSpaceApplication thirdApp;
  private InputProcessorFilter thirdFilter = new InputProcessorFilter();
  private int thirdListenerPort = -1;

  private DeviceHijackListenerThread fourthHijackThread;
  private WorkSpaceApplication fourthApp;
  private InputProcessorFilter fourthFilter = new InputProcessorFilter();
  private int fourthListenerPort = -1;

  private int deviceID;
  private Map<Integer, IDeviceCommand> commandMap;
  private static final Logger logger = Logger
      .getLogger(FourCursorHijackModeProcessor.class.getName());
  private int previousButtonState = 0;

  public FourCursorHijackModeProcessor(int deviceId, ICommandMap commandMap) {

    // create the workspace applications
    primaryApp = new WorkSpaceApplication("1");
    secondaryApp = new WorkSpaceApplication("2");
    thirdApp = new WorkSpaceApplication("3");
    fourthApp = new WorkSpaceApplication("4");

    deviceID = deviceId;

    if (commandMap != null) {
      this.commandMap = commandMap.getCommandMap();
    }

  }

  @Override
  public int getSecondaryPenConnectionPort() {
    return secondaryListenerPort;
  }

  @Override
  public int getThirdTouchConnectionPort() {
    return thirdListenerPort;
  }

  @Override
  public int getFourthTouchConnectionPort() {
    return fourthListenerPort;
  }

  @Override
  public int getFifthTouchConnectionPort() {
    logger.log(Level.WARNING, "Fifth touch  port requested from non-hijacked device.");
    // There is no fifth touch port for a four-touch device.
    throw new IllegalStateException("Cannot get fifth touch listener port "
        + "from a four touch device.");
  }

  @Override
  public int getSixthTouchConnectionPort() {
    logger.log(Level.WARNING, "Sixth touch port requested from non-hijacked device.");
    // There is no sixth touch port for a four-touch device.
    throw new IllegalStateException("Cannot get sixth touch listener port "
        + "from a four touch device.");
  }

  public void setCommandMap(ICommandMap device) {
    commandMap = device.getCommandMap();
  }

  @Override
  public boolean isHijackProcessor() {
    return true;
  }

  @Override
  public void processMessage(DeviceMessage message, IPointerDevice device) throws IOException {

    try {
      if (message == null) {
        return;
      }

      // we need to get the current command map to execute commands
      if (device.getCommandMap() != null) {
        commandMap = device.getCommandMap().getCommandMap();
      }

      calibrateMessage(message, device);

      int softkey = message.getSoftkeys();

      // -1 means no softkey was pressed
      if (softkey != -1 && commandMap != null) {

        // shift the softkey index for non-USB whiteboards
        DeviceType dt = device.getDeviceType();

        ConnectionType ct = device.getConnectionType();

        if ((dt != null) && (ct != null) && dt.isWhiteboard() && !ct.isUSB()) {
          softkey += 1;
        }

        // execute this command
        IDeviceCommand command = commandMap.get(softkey);

        if (command != null) {
          command.execute(device);
        }

        logger.info("Non-hijackable softkey message: " + softkey);

      } else if (message instanceof TouchMessage) {

        TouchMessage touchMessage = (TouchMessage) message;

        if (touchMessage.isPrimary()) {

          // check for primary touch support
          if (primaryApp != null && primaryHijackThread != null
              && primaryHijackThread.isConnected()) {

            message.setDeviceID(device.getDeviceId());

            primaryFilter.setName(String.format("%s-P", device.getDisplayName()));

            // A lift (buttons == 0) is always sent, even when the filter would block the message,
            // so clients never miss the pointer going up.
            if ((message.getButtons() == 0 || !primaryFilter.isFiltered())) {

              // send message
              primaryApp.sendMessageToClient(message);

              // The same message object is changed and sent again; any later reader of the message
              // sees proximity false.
              if (message.getButtons() == 0) {
                // when the pointer goes up, also send the message
                // with proximity set to false
                message.setProximity(false);
                primaryApp.sendMessageToClient(message);
              }

            } else {
              logger.config("not sending to client " + message);
            }

          }

        } else if (touchMessage.isSecondTouch()) {

          // check for second touch support

          if (secondaryApp != null && secondaryHijackThread != null
              && secondaryHijackThread.isConnected()) {

            message.setDeviceID(device.getDeviceId());

            secondaryFilter.setName(String.format("%s-S", device.getDisplayName()));

            if ((message.getButtons() == 0 || !secondaryFilter.isFiltered())) {

              secondaryApp.sendMessageToClient(message);

              if (message.getButtons() == 0) {
                // when the pointer goes up, also send the message
                // with proximity set to false
                message.setProximity(false);
                secondaryApp.sendMessageToClient(message);
              }

            } else {
              logger.config("not sending to client " + message);
            }

          }

        } else if (touchMessage.isThirdTouch()) {

          // check for third touch support

          if (thirdApp != null && thirdHijackThread != null && thirdHijackThread.isConnected()) {

            message.setDeviceID(device.getDeviceId());

            // setting filter name to indicate THIRD touch device
            thirdFilter.setName(String.format("%s-T", device.getDisplayName()));

            if ((message.getButtons() == 0 || !thirdFilter.isFiltered())) {

              thirdApp.sendMessageToClient(message);

              if (message.getButtons() == 0) {
                // when the pointer goes up, also send the message
                // with proximity set to false
                message.setProximity(false);
                thirdApp.sendMessageToClient(message);
              }

            } else {
              logger.config("not sending to client " + message);
            }

          }

        } else {

          // check for fourth touch support

          if (fourthApp != null && fourthHijackThread != null && fourthHijackThread.isConnected()) {

            message.setDeviceID(device.getDeviceId());

            // setting filter name to indicate FOURTH touch device
            fourthFilter.setName(String.format("%s-F", device.getDisplayName()));

            if ((message.getButtons() == 0 || !fourthFilter.isFiltered())) {

              fourthApp.sendMessageToClient(message);

              if (message.getButtons() == 0) {
                // when the pointer goes up, also send the message
                // with proximity set to false
                message.setProximity(false);
                fourthApp.sendMessageToClient(message);
              }

            } else {
              logger.config("not sending to client " + message);
            }

          }

        }

      }

    } catch (Exception e) {
      e.printStackTrace();

      // problem with device. unhijack device
      logger.severe("Exception encountered in hijacked device, unhijacking device: "
          + device.getDeviceType().getDisplayName() + "\r\n" + " Device id: " + deviceID);

      device.unsetHijackMode();
    }

  }

  private void calibrateMessage(DeviceMessage message, IPointerDevice device) {

    Calibrate c = device.getCalibrate();

    if (c != null) {
      Point p = c
          .calibratePoints(message.getX(), message.getY(), message.getMaxX(), message.getMaxY());

      message.setX(p.x);
      message.setY(p.y);
    }

  }

  @Override
  public int getHijackListenerPort() {
    return primaryListenerPort;
  }

  @Override
  public void startHijackListenerThread() throws IOException {

    // start the hijack listener thread
    primaryHijackThread = new DeviceHijackListenerThread(primaryApp);
    secondaryHijackThread = new DeviceHijackListenerThread(secondaryApp);
    thirdHijackThread = new DeviceHijackListenerThread(thirdApp);
    fourthHijackThread = new DeviceHijackListenerThread(fourthApp);

    // The threads start in order; if one start throws, the later ports stay -1.
    primaryListenerPort = primaryHijackThread.start();
    secondaryListenerPort = secondaryHijackThread.start();
    thirdListenerPort = thirdHijackThread.start();
    fourthListenerPort = fourthHijackThread.start();

  }

  @Override
  public void killHijackListenerThreads() {

    // reset applications to clear out any disconnected clients
    primaryApp = new WorkSpaceApplication("1");
    secondaryApp = new WorkSpaceApplication("2");
    thirdApp = new WorkSpaceApplication("3");
    fourthApp = new WorkSpaceApplication("4");

    // kill current hijack threads
    if (primaryHijackThread != null) {
      primaryHijackThread.shutdown();
    }
    if (secondaryHijackThread != null) {
      secondaryHijackThread.shutdown();
    }
    if (thirdHijackThread != null) {
      thirdHijackThread.shutdown();
    }
    if (fourthHijackThread != null) {
      fourthHijackThread.shutdown();
    }

  }

  @Override
  public void killHijackListenerThread(int index) {

    switch (index) {
      case 1:
        // reset applications to clear out any disconnected clients
        primaryApp = new WorkSpaceApplication("1");

        // kill current hijack threads
        primaryHijackThread.shutdown();
        primaryHijackThread = null;

        break;

      case 2:
        // reset applications to clear out any disconnected clients
        secondaryApp = new WorkSpaceApplication("2");

        // kill current hijack threads
        secondaryHijackThread.shutdown();
        secondaryHijackThread = null;

        break;

      case 3:
        // reset applications to clear out any disconnected clients
        thirdApp = new WorkSpaceApplication("3");

        // kill current hijack threads
        thirdHijackThread.shutdown();
        thirdHijackThread = null;

        break;

      case 4:
        // reset applications to clear out any disconnected clients
        fourthApp = new WorkSpaceApplication("4");

        // kill current hijack threads
        fourthHijackThread.shutdown();
        fourthHijackThread = null;

        break;

      // Only indexes 1 to 4 are valid; any other index throws IllegalStateException.
      default:
        // bad index specified
        throw new IllegalStateException("Cannot kill above fourth touch listener port "
            + "from a four touch device.");
    }

  }

  @Override
  public boolean canAcceptSubscriptions() {
    return false;
  }

}
