/*
 * Wraps a locale in a one-line XML element for a legacy Workspace. The service id is always zero,
 * and setting it has no effect.
 */
package zalritia.dm.workspace;

import zalritia.dm.deviceapi.xml.messages.IClientMessage;

import java.util.Locale;

/**
 * The locale as a text line, for a legacy Workspace.
 */
public class StringLocaleMessage implements IClientMessage
{
    private final Locale locale;

    public StringLocaleMessage(Locale locale)
    {
        this.locale = locale;
    }

    public int getServiceID()
    {
        return 0;
    }

    public void setServiceID(int serviceID)
    {
    }

    public String getXML()
    {
        // The locale's toString goes into the attribute, so Locale.GERMANY gives value="de_DE".
        return "<Locale value=\"" + locale + "\"/>\n";
    }

    public byte[] getBytes()
    {
        // Encoded with the platform default charset.
        return getXML().getBytes();
    }
}
