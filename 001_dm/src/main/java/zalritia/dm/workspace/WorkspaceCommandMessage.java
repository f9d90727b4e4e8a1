/*
 * Holds a message for Workspace that is already a full byte frame, such as one from
 * WorkspaceMessageFactory, and hands it out unchanged. The service id is fixed at zero.
 */
package zalritia.dm.workspace;

import zalritia.dm.deviceapi.xml.messages.IClientMessage;

import java.util.Arrays;

/**
 * A message to Workspace already packed into its bytes.
 */
public class WorkspaceCommandMessage implements IClientMessage
{
    private final byte[] bytes;

    private WorkspaceCommandMessage(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public static WorkspaceCommandMessage newWorkspaceCommandMessage(byte[] bytes)
    {
        return new WorkspaceCommandMessage(bytes);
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
        // Decodes the binary frame with the default charset, so the header and struct bytes show
        // up as raw characters.
        return new String(bytes);
    }

    public byte[] getBytes()
    {
        // Returns the stored array itself, not a copy.
        return bytes;
    }

    @Override
    public String toString()
    {
        return "WorkspaceCommandMessage" + Arrays.toString(bytes);
    }
}
