/*
 * Singleton pen listener that drives the device's cursor controller. The tip maps to mouse button
 * 1 down and up. Side buttons act only on release, through the command stored in the shared
 * PenCommandMap. Any double tap becomes a button-1 double click.
 */
package zalritia.dm.devices;

import zalritia.dm.ICursorController;
import zalritia.dm.IPointerDevice;

import java.util.logging.Logger;

/**
 * Turns pen events into mouse clicks: the tip is button 1, and a released side button runs its
 * command from the {@link PenCommandMap}.
 */
public class PenEventHandler implements IPenListener
{
    private static final Logger logger = Logger.getLogger(PenEventHandler.class.getName());
    private static final PenEventHandler instance = new PenEventHandler();

    private PenEventHandler()
    {
    }

    public static PenEventHandler getInstance()
    {
        return instance;
    }

    public void onPenDown(IPointerDevice device, IPenEventArgs eventArgs)
    {
        // Side-button presses do nothing here; their command waits for the release.
        if (eventArgs.getButton() == PenButton.TIP)
            device.getCursorController().mouseButton1Down();
    }

    public void onPenUp(IPointerDevice device, IPenEventArgs eventArgs)
    {
        if (eventArgs.getButton() == PenButton.TIP) {
            device.getCursorController().mouseButton1Up();
        } else {
            // The key is the button's bit value, as PenCommandMap stores its defaults: LOWER (2)
            // gives right click and UPPER (4) double click.
            IDeviceCommand command = PenCommandMap.getInstance().getCommandMap().get(eventArgs.getButton().getValue());
            logger.fine("Pen button " + eventArgs.getButton() + " released, command: " + command);
            // An unmapped button is logged with a null command and otherwise ignored.
            if (command != null)
                command.execute(device);
        }
    }

    public void onPenDoubleTap(IPointerDevice device, IPenEventArgs eventArgs)
    {
        // Runs for every double tap, whichever button the event names.
        ICursorController controller = device.getCursorController();
        controller.mouseButton1DoubleClick();
    }
}
