package zalritia.dm.workspace;

import zalritia.dm.deviceapi.xml.messages.IClientMessage;

/**
 * Discovery has finished, as a text line for a legacy Workspace.
 */
public class StringDiscoveryFinishedMessage implements IClientMessage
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
		return "<DiscoveryFinished/>\n";
	}

	public byte[] getBytes()
	{
		return getXML().getBytes();
	}
}
