package zalritia.dm.workspace;

import zalritia.dm.deviceapi.xml.messages.IClientMessage;

/**
 * Discovery has started (finished, for the subclass), as a text line for a legacy Workspace.
 */
public class StringDiscoveryStartedMessage implements IClientMessage
{
    private final String xml;

    public StringDiscoveryStartedMessage()
    {
        // The trailing newline ends the line for a Workspace that reads text lines.
        this("<DiscoveryStarted/>\n");
    }

    protected StringDiscoveryStartedMessage(String xml)
    {
        this.xml = xml;
    }

    public int getServiceID()
    {
        // The service id is always zero; setServiceID ignores its argument.
        return 0;
    }

    public void setServiceID(int serviceID)
    {
    }

    public String getXML()
    {
        return xml;
    }

    public byte[] getBytes()
    {
        return getXML().getBytes();
    }
}
