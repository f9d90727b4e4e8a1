/*
 * A serialisable command whose stored string is both the text shown for it and the application
 * that execute asks ApplicationLauncher to open.
 */
package zalritia.dm.devices;

import zalritia.dm.IDevice;
import zalritia.dm.ui.ApplicationLauncher;

import org.simpleframework.xml.Element;

/**
 * Starts the application at a path the user chose.
 */
public class ApplicationPathCommand extends DeviceCommandAdapter
{
    @Element(required = false)
    String description;

    /**
     * Used by the XML deserialiser: it starts with an empty path, which the description element
     * then replaces.
     */
    @SuppressWarnings("unused")
    private ApplicationPathCommand()
    {
        this("");
    }

    public ApplicationPathCommand(String path)
    {
        this.description = path;
    }

    public String getActionString()
    {
        return description;
    }

    public boolean execute(IDevice device)
    {
        return ApplicationLauncher.openApplication(description);
    }
}
