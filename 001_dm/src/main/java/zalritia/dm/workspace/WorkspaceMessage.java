/*
 * Pairs a Workspace message id with its struct bytes. The no-argument constructor gives id -1 and
 * an empty array, which tells an empty message apart from one read by getMessage, whose ids lie
 * from 0 to 0xFFFF.
 */
package zalritia.dm.workspace;

import java.util.Arrays;

/**
 * One message from Workspace: its id and its packed struct. The empty message has id -1.
 */
public class WorkspaceMessage
{
    private int messageId = -1;
    private byte[] structMessage = new byte[0];

    public WorkspaceMessage()
    {
    }

    public WorkspaceMessage(int messageId, byte[] structMessage)
    {
        this.messageId = messageId;
        // The array is kept as given, not copied.
        this.structMessage = structMessage;
    }

    public int getMessageId()
    {
        return messageId;
    }

    public byte[] getStructMessage()
    {
        return structMessage;
    }

    @Override
    public String toString()
    {
        // Prints every struct byte, so large structs make long log lines.
        return "messageId[" + messageId + "] structSize[" + structMessage.length + "] structMessage["
                + Arrays.toString(structMessage) + "]";
    }
}
