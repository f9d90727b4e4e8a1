/*
 * Keeps a single shared instance. When told that a Workspace multi-user session has started or
 * stopped, it logs the change and sends the matching enabled or disabled message to each connected
 * device the device list returns as session-enabled.
 */
package zalritia.dm.workspace;

import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.logging.Logger;

/**
 * Follows Workspace's multi-user session and tells the connected devices that take part in one.
 */
public class WorkspaceMUSessionManager
{
    private static final Logger logger = Logger.getLogger(WorkspaceMUSessionManager.class.getName());
    private static final WorkspaceMUSessionManager instance = new WorkspaceMUSessionManager();

    private WorkspaceMUSessionManager()
    {
    }

    public static WorkspaceMUSessionManager getInstance()
    {
        return instance;
    }

    /**
     * The method is synchronized, so two calls send their messages one after the other. No state
     * is kept, so each call only reaches the devices connected at that moment.
     */
    public synchronized void setSessionRunning(boolean sessionRunning)
    {
        logger.info("Workspace multi-user session running: " + sessionRunning);
        for (IPointerDevice device : InputDeviceListModel.getInstance().getConnectedMUSessionEnabledDevices()) {
            // Each message is built over a fresh four-byte array.
            device.sendMessageToDevice(sessionRunning ? RFCommHIDMessageFactory.buildMUSessionEnabledMessage(new byte[4])
                    : RFCommHIDMessageFactory.buildMUSessionDisabledMessage(new byte[4]));
        }
    }
}
