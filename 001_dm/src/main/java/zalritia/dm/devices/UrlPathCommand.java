/*
 * Device command whose description field holds the URL: getActionString shows it, and execute
 * hands it to ApplicationLauncher.openBrowser and returns that result.
 */
package zalritia.dm.devices;

import zalritia.dm.IDevice;
import zalritia.dm.ui.ApplicationLauncher;

import org.simpleframework.xml.Element;

/**
 * Opens a URL in the browser.
 */
public class UrlPathCommand extends DeviceCommandAdapter
{
    /**
     * Optional XML element; a stored command map restores the URL from it.
     */
    @Element(required = false)
    String description;

    @SuppressWarnings("unused")
    private UrlPathCommand()
    {
        // Used by the XML framework; starts with an empty URL until the element is read in.
        this("");
    }

    public UrlPathCommand(String url)
    {
        this.description = url;
    }

    public String getActionString()
    {
        return description;
    }

    public boolean execute(IDevice device)
    {
        return ApplicationLauncher.openBrowser(description);
    }
}
