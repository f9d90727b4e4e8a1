package zalritia.dm.devices;

import zalritia.dm.DeviceHijackListenerThread;
import zalritia.dm.IPointerDevice;
import zalritia.dm.Point;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Routes calibrated pen messages to one of two workspace applications: primary messages go to "1",
 * all others go to "2", each through its own listener thread and port.
 */
public class DualCursorHijackModeProcessor implements InputProcessor {

  private DeviceHijackListenerThread primaryHijackThread, secondaryPenThread;
  private WorkSpaceApplication primaryPenApp, secondaryPenApp;
  private int deviceID;
  /**
   * Stays -1 until startHijackListenerThread assigns the port returned by the started listener.
   */
  private int primaryListenerPort = -1;
  private int secondaryListenerPort = -1;
  private Map<Integer, IDeviceCommand> commandMap;
  private static final Logger logger = Logger
      .getLogger(DualCursorHijackModeProcessor.class.getName());
  /**
   * Button bits from the last message; the pen-button handlers compare against it, so a release is
   * seen only once.
   */
  private int previousButtonState = 0;
  private InputProcessorFilter primaryFilter = new InputProcessorFilter();
  private InputProcessorFilter secondaryFilter = new InputProcessorFilter();

  public DualCursorHijackModeProcessor(int deviceId, ICommandMap commandMap) {

    // create the workspace applications
    primaryPenApp = new WorkSpaceApplication("1");
    secondaryPenApp = new WorkSpaceApplication("2");

    deviceID = deviceId;

    if (commandMap != null) {
      // If commandMap is null here, softkeys are ignored until processMessage reads a map from the
      // device.
      this.commandMap = commandMap.getCommandMap();
    }

  }

  @Override
  public int getSecondaryPenConnectionPort() {
    return secondaryListenerPort;
  }

  @Override
  public int getThirdTouchConnectionPort() {
    // Throws IllegalStateException because a dual-pen device has only two listener ports.
    logger.log(Level.WARNING, "Third touch  port requested from non-hijacked device.");
    // There is no third touch port for a dual-pen device.
    throw new IllegalStateException("Cannot get third touch listener port "
        + "from a dual-pen device.");
  }

  @Override
  public int getFourthTouchConnectionPort() {
    logger.log(Level.WARNING, "Fourth touch  port requested from non-hijacked device.");
    // There is no fourth touch port for a dual-pen device.
    throw new IllegalStateException("Cannot get fourth touch listener port "
        + "from a dual-pen device.");
  }

  @Override
  public int getFifthTouchConnectionPort() {
    logger.log(Level.WARNING, "Fifth touch  port requested from non-hijacked device.");
    // There is no fifth touch port for a dual-pen device.
    throw new IllegalStateException("Cannot get fifth touch listener port "
        + "from a dual-pen device.");
  }

  @Override
  public int getSixthTouchConnectionPort() {
    logger.log(Level.WARNING, "Sixth touch port requested from non-hijacked device.");
    // There is no sixth touch port for a dual-pen device.
    throw new IllegalStateException("Cannot get sixth touch listener port "
        + "from a dual-pen device.");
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
        // The device map is re-read on every message, so it replaces any map given to the
        // constructor or setCommandMap.
        commandMap = device.getCommandMap().getCommandMap();
      }

      // Calibration runs before routing, so clients receive the corrected X and Y.
      calibrateMessage(message, device);

      int softkey = message.getSoftkeys();

      // -1 means no softkey was pressed
      if (softkey != -1 && commandMap != null) {

        // shift the softkey index for non-USB whiteboards
        DeviceType dt = device.getDeviceType();

        ConnectionType ct = device.getConnectionType();

        if ((dt != null) && (ct != null) && dt.isWhiteboard() && !ct.isUSB()) {
          // Non-USB whiteboards report softkeys one below the command map keys; for example,
          // reported key 3 runs command 4.
          softkey += 1;
        }

        // execute this command
        IDeviceCommand command = commandMap.get(softkey);

        if (command != null) {
          command.execute(device);
        }

        // A softkey message is never forwarded to a client, but its button bits are still checked
        // below.
        logger.info("Non-hijackable softkey message: " + softkey);

      } else if (message.isPrimary()) {

        // check for primary pen support

        if (primaryPenApp != null && primaryHijackThread != null
            && primaryHijackThread.isConnected()) {

          message.setDeviceID(device.getDeviceId());

          // Touch panel messages, or messages without a type, skip the filter and are always sent.
          if ((message.getDeviceType() == null) || (message.getDeviceType().isTouchPanel())) {

            // use the primary application
            primaryPenApp.sendMessageToClient(message);

          } else {

            primaryFilter.setName(String.format("%s-P", device.getDisplayName()));

            if (!primaryFilter.isFiltered()) {
              // send message
              primaryPenApp.sendMessageToClient(message);
            } else {
              logger.config("not sending to client " + message);
            }

          }

        }

      } else {

        // check for secondary pen support

        if (secondaryPenApp != null && secondaryPenThread != null
            && secondaryPenThread.isConnected()) {

          message.setDeviceID(device.getDeviceId());

          if ((message.getDeviceType() == null) || (message.getDeviceType().isTouchPanel())) {

            // use the secondary application
            secondaryPenApp.sendMessageToClient(message);

          } else {

            secondaryFilter.setName(String.format("%s-S", device.getDisplayName()));

            if (!secondaryFilter.isFiltered()) {
              // send message
              // use the secondary application
              secondaryPenApp.sendMessageToClient(message);
            }

          }

        }

      }

      // only send button state if it is different
      processButtons(device, message);

    } catch (Exception e) {
      // Any failure, including a client send error, ends hijack mode for the device instead of
      // passing the exception to the caller.
      e.printStackTrace();

      // problem with device. unhijack device
      logger.severe("Exception encountered in hijacked device, unhijacking device: "
          + device.getDeviceType().getDisplayName() + "\r\n" + " Device id: " + deviceID);

      device.unsetHijackMode();
    }

  }

  /**
   * Runs only when the bits differ from the last message, so a held button fires one command, not
   * one per message.
   */
  private void processButtons(IPointerDevice device, DeviceMessage message) {

    int currentButtonState = (int) message.getButtons();

    if (previousButtonState != currentButtonState) {
      // check state of both pen buttons
      processLowerButton(device, currentButtonState);
      processUpperButton(device, currentButtonState);

      previousButtonState = currentButtonState;
    }

  }

  private void processLowerButton(IPointerDevice device, int currentButtonState) {

    // bit 1 is pen down, bit 2 is the lower button.
    // the button was just released: send button up
    if (((currentButtonState & 1) == 1 || (previousButtonState & 2) == 2
        || (currentButtonState & 2) != 2)
        && (previousButtonState & 2) == 2
        && (currentButtonState & 2) != 2) {

      // Runs the command for the lower pen button from PenCommandMap, not from the device's
      // command map.
      executeCommand(device,
          PenCommandMap.getInstance().getCommandMap().get(PenButton.LOWER.getValue()));

      System.out.println("processLowerButton: button up");
    }

  }

  private void processUpperButton(IPointerDevice device, int currentButtonState) {

    // bit 1 is pen down, bit 4 is the upper button.
    // the button was just released: send button up
    if (((currentButtonState & 1) == 1 || (previousButtonState & 4) == 4
        || (currentButtonState & 4) != 4)
        && (previousButtonState & 4) == 4
        && (currentButtonState & 4) != 4) {

      executeCommand(device,
          PenCommandMap.getInstance().getCommandMap().get(PenButton.UPPER.getValue()));

      System.out.println("processUpperButton: button up");

    }

  }

  /**
   * Right-click and double-click commands are replaced by their WorkspaceCommand versions;
   * anything else runs as given.
   */
  private void executeCommand(IPointerDevice device, IDeviceCommand command) {

    // check if this is a right click
    if (isRightClick(command)) {
      WorkspaceCommand.rightClick.execute(device);
    } else if (isDoubleClick(command)) {
      WorkspaceCommand.doubleClick.execute(device);
    } else {
      command.execute(device);
    }
  }

  private boolean isRightClick(IDeviceCommand command) {

    boolean result = false;

    // compare with the action string of the mouse right-click command
    try {
      MouseCommand cmd = MouseCommand.rightClick;
      // If the command or its action string is null, the exception is logged and false is
      // returned.
      result = cmd.getActionString().equalsIgnoreCase(command.getActionString());
    } catch (Exception suppress) {
      // log this error, simply return false
      logger.severe(suppress.toString());
    }

    return result;
  }

  private boolean isDoubleClick(IDeviceCommand command) {

    boolean result = false;

    // compare with the action string of the mouse double-click command
    try {
      MouseCommand cmd = MouseCommand.doubleClick;
      result = cmd.getActionString().equalsIgnoreCase(command.getActionString());
    } catch (Exception suppress) {
      // log this error, simply return false
      logger.severe(suppress.toString());
    }

    return result;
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
    primaryHijackThread = new DeviceHijackListenerThread(primaryPenApp);
    secondaryPenThread = new DeviceHijackListenerThread(secondaryPenApp);
    // The ports come back from start(); getHijackListenerPort and getSecondaryPenConnectionPort
    // return -1 before this call.
    primaryListenerPort = primaryHijackThread.start();
    secondaryListenerPort = secondaryPenThread.start();

  }

  @Override
  public void killHijackListenerThreads() {

    // reset applications to clear out any disconnected clients
    primaryPenApp = new WorkSpaceApplication("1");
    secondaryPenApp = new WorkSpaceApplication("2");

    // kill current hijack threads
    if (primaryHijackThread != null) {
      primaryHijackThread.shutdown();
    }
    if (secondaryPenThread != null) {
      secondaryPenThread.shutdown();
    }
  }

  @Override
  public void killHijackListenerThread(int index) {

    switch (index) {
      case 1:
        // reset applications to clear out any disconnected clients
        primaryPenApp = new WorkSpaceApplication("1");

        // kill current hijack threads
        primaryHijackThread.shutdown();
        // Setting the field to null turns off routing for this pen, because processMessage checks
        // the thread for null.
        primaryHijackThread = null;

        break;

      case 2:
        // reset applications to clear out any disconnected clients
        secondaryPenApp = new WorkSpaceApplication("2");

        // kill current hijack threads
        secondaryPenThread.shutdown();
        secondaryPenThread = null;

        break;

      // Only indexes 1 and 2 are valid; any other index throws IllegalStateException.
      default:
        // bad index specified
        throw new IllegalStateException("Cannot kill above second touch listener port "
            + "from a two touch device.");
    }

  }

  @Override
  public boolean canAcceptSubscriptions() {
    return false;
  }

}
