/*
 * Twelve Workspace commands in whiteboard soft-key order; unlike the pad's map it has no text,
 * select, redo or gallery key.
 */
package zalritia.dm.devices;

import static zalritia.dm.devices.WorkspaceCommand.*;

/**
 * Soft keys along a whiteboard's edge.
 */
public class WhiteboardCommandMap extends DefaultCommandMap
{
    public WhiteboardCommandMap()
    {
        super(keys(mouseModeCommand, pen1Command, highlighterCommand, eraserCommand, undoCommand,
                newPageCommand, previousPageCommand, nextPageCommand, keyboardCommand, curtainCommand,
                spotlightCommand, captureCommand));
    }
}
