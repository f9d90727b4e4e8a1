/*
 * A serialisable command that clicks through the cursor controller of the pointer device that runs
 * it. The click field picks between a right click and a double click, and the two shared instances
 * cover both kinds.
 */
package zalritia.dm.devices;

import zalritia.dm.ICursorController;
import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.Vector;

import org.simpleframework.xml.Attribute;

/**
 * Clicks the system cursor of the device that runs it.
 */
public class MouseCommand extends DeviceCommandAdapter
{
    private static final int RIGHT_CLICK = 0;
    private static final int DOUBLE_CLICK = 1;

    public static final MouseCommand rightClick = new MouseCommand(RIGHT_CLICK);
    public static final MouseCommand doubleClick = new MouseCommand(DOUBLE_CLICK);

    /**
     * Stored as an XML attribute. The value 0 is a right click; any other value is treated as a
     * double click, both in the label and in execute.
     */
    @Attribute(name = "click")
    private int click;

    /**
     * Used by the deserialiser, which then sets click from the attribute.
     */
    @SuppressWarnings("unused")
    private MouseCommand()
    {
    }

    private MouseCommand(int click)
    {
        this.click = click;
    }

    public String getActionString()
    {
        return DmResourceBundle.getString(click == RIGHT_CLICK ? "RIGHT_CLICK" : "DOUBLE_CLICK");
    }

    public boolean execute(IDevice device)
    {
        // Only pointer devices have a cursor controller, so any other device gets false and no
        // click.
        if (!(device instanceof IPointerDevice))
            return false;
        ICursorController controller = ((IPointerDevice) device).getCursorController();
        // A right click is sent as a button 3 press followed by its release.
        if (click == RIGHT_CLICK) {
            controller.mouseButton3Down();
            controller.mouseButton3Up();
        } else {
            controller.mouseButton1DoubleClick();
        }
        return true;
    }

    /**
     * Equality by click alone means a deserialised command equals the matching shared instance.
     */
    @Override
    public boolean equals(Object o)
    {
        return o instanceof MouseCommand && ((MouseCommand) o).click == click;
    }

    @Override
    public int hashCode()
    {
        return click;
    }

    /**
     * Builds a new Vector on each call, with right click first and double click second.
     */
    public static Vector<IDeviceCommand> getCommands()
    {
        Vector<IDeviceCommand> commands = new Vector<IDeviceCommand>();
        commands.add(rightClick);
        commands.add(doubleClick);
        return commands;
    }
}
