/*
 * Gives a student Mobi ten soft keys, numbered 1 to 10 in this order, each starting as a Workspace
 * tool command.
 */
package zalritia.dm.devices;

import static zalritia.dm.devices.WorkspaceCommand.*;

/**
 * Soft keys of a student Mobi.
 */
public class MobiCommandMap extends DefaultCommandMap
{
    public MobiCommandMap()
    {
        super(keys(mouseModeCommand, pen1Command, highlighterCommand, eraserCommand, undoCommand,
                newPageCommand, previousPageCommand, nextPageCommand, keyboardCommand, captureCommand));
    }
}
