/*
 * Hands DefaultCommandMap sixteen Workspace commands in soft-key order; the test below expects
 * them keyed from 1 in this order, so eraser is key 4.
 */
package zalritia.dm.devices;

import static zalritia.dm.devices.WorkspaceCommand.*;

/**
 * Soft keys of a generic pad.
 */
public class PadCommandMap extends DefaultCommandMap
{
    public PadCommandMap()
    {
        super(keys(mouseModeCommand, pen1Command, highlighterCommand, eraserCommand, insertTextCommand,
                selectCommand, undoCommand, redoCommand, newPageCommand, previousPageCommand, nextPageCommand,
                captureCommand, galleryCommand, keyboardCommand, curtainCommand, spotlightCommand));
    }
}
