package zalritia.dm.workspace;

/**
 * Discovery has finished, as a text line for a legacy Workspace.
 */
public class StringDiscoveryFinishedMessage extends StringDiscoveryStartedMessage
{
    public StringDiscoveryFinishedMessage()
    {
        // Only the text differs from the started message, and it also ends in a newline.
        super("<DiscoveryFinished/>\n");
    }
}
