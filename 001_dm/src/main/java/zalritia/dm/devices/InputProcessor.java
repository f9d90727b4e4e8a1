/*
 * Contract between a device and the code that handles its messages; the hijack processors here
 * start one listener thread per cursor, and report its port only after startHijackListenerThread
 * has run.
 */
package zalritia.dm.devices;

import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.DeviceMessage;

import java.io.IOException;

public interface InputProcessor {

  public void processMessage(DeviceMessage data, IPointerDevice device) throws IOException;

  /**
   * Both processors here return -1 until the listener threads start, and throw
   * IllegalStateException for cursor slots the device lacks.
   */
  public int getSecondaryPenConnectionPort();

  public int getThirdTouchConnectionPort();

  public int getFourthTouchConnectionPort();

  public int getFifthTouchConnectionPort();

  public int getSixthTouchConnectionPort();

  public boolean isHijackProcessor();

  public int getHijackListenerPort();

  public void startHijackListenerThread() throws IOException;

  public void killHijackListenerThreads();

  public void killHijackListenerThread(int index);

  public boolean canAcceptSubscriptions();

}
