package zalritia.dm.workspace;

import zalritia.dm.deviceapi.xml.messages.IClientMessage;

/**
 * Discovery has started, as a text line for a legacy Workspace.
 */
public class StringDiscoveryStartedMessage implements IClientMessage
{
	public int getServiceID()
	{
		return 0;
	}

	public void setServiceID(int serviceID)
	{
	}

	public String getXML()
	{
		return "<DiscoveryStarted/>\n";
	}

	public byte[] getBytes()
	{
		return getXML().getBytes();
	}
}
