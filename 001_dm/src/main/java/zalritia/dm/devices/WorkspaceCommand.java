/*
 * Registry and base class for Workspace commands. Each constant is a Tool made through the
 * protected constructor, which appends it to the static commands list in declaration order;
 * getCommand and getSupportedCommands search that list. Running a command either fires the form's
 * lock-all-pads action, for the pad lock id, or, while the Workspace application is connected,
 * sends a message built from the command's id and a shared sequence number. Equality and hash use
 * the numeric id alone, so a command read back from a stored map equals the constant with its id.
 */
package zalritia.dm.devices;

import zalritia.dm.IDevice;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.ui.DeviceManagerForm;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.workspace.WorkspaceCommandId;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;

/**
 * A Workspace tool or action: running it sends its command id to the connected Workspace. Each
 * default is a {@link Tool}; the pad lock command locks the pads here instead.
 */
public abstract class WorkspaceCommand extends DeviceCommandAdapter
{
    private static final Logger logger = Logger.getLogger(WorkspaceCommand.class.getName());
    /**
     * Declared before the constants so it already exists when their constructors add to it; placed
     * after them, the first add would throw NullPointerException.
     */
    private static final List<WorkspaceCommand> commands = new ArrayList<WorkspaceCommand>();
    /**
     * Shared by all commands and changed only in nextSequenceNumber, so the first message sent
     * carries 0.
     */
    private static int sequenceNumber = 0;

    public static final WorkspaceCommand mouseModeCommand = new Tool(WorkspaceCommandId.MOUSE, "MOUSE_MODE");
    public static final WorkspaceCommand pen1Command = new Tool(WorkspaceCommandId.PEN1, "PEN");
    public static final WorkspaceCommand highlighterCommand = new Tool(WorkspaceCommandId.HIGHLIGHTER, "HIGHLIGHTER");
    public static final WorkspaceCommand shapesCommand = new Tool(WorkspaceCommandId.SHAPES, "SHAPES");
    public static final WorkspaceCommand lineCommand = new Tool(WorkspaceCommandId.LINE, "LINE");
    public static final WorkspaceCommand insertTextCommand = new Tool(WorkspaceCommandId.TEXT, "INSERT_TEXT");
    public static final WorkspaceCommand selectCommand = new Tool(WorkspaceCommandId.SELECT, "SELECT");
    public static final WorkspaceCommand newPageCommand = new Tool(WorkspaceCommandId.BLANKPAGE, "NEW_PAGE");
    public static final WorkspaceCommand undoCommand = new Tool(WorkspaceCommandId.UNDO, "UNDO");
    public static final WorkspaceCommand redoCommand = new Tool(WorkspaceCommandId.REDO, "REDO");
    public static final WorkspaceCommand curtainCommand = new Tool(WorkspaceCommandId.CURTAIN, "CURTAIN");
    public static final WorkspaceCommand eraserCommand = new Tool(WorkspaceCommandId.ERASER, "ERASER");
    public static final WorkspaceCommand galleryCommand = new Tool(WorkspaceCommandId.GALLERY, "GALLERY");
    public static final WorkspaceCommand clearPageCommand = new Tool(WorkspaceCommandId.CLEARALL, "CLEAR_PAGE");
    public static final WorkspaceCommand freehandTextRecognitionCommand = new Tool(WorkspaceCommandId.FHTR, "FREEHAND_TEXT_RECOGNITION");
    public static final WorkspaceCommand freehandShapeRecognitionCommand = new Tool(WorkspaceCommandId.FREEHANDSHAPE, "FREEHAND_SHAPE_RECOGNITION");
    public static final WorkspaceCommand pageSorterCommand = new Tool(WorkspaceCommandId.PAGESORTER, "PAGE_SORTER");
    public static final WorkspaceCommand saveAsCommand = new Tool(WorkspaceCommandId.SAVEAS, "SAVE_AS");
    public static final WorkspaceCommand captureCommand = new Tool(WorkspaceCommandId.CAPTURE, "CAPTURE");
    public static final WorkspaceCommand saveCommand = new Tool(WorkspaceCommandId.SAVE, "SAVE");
    public static final WorkspaceCommand printCommand = new Tool(WorkspaceCommandId.PRINT, "PRINT");
    public static final WorkspaceCommand nextPageCommand = new Tool(WorkspaceCommandId.NEXTPAGE, "NEXT_PAGE");
    public static final WorkspaceCommand previousPageCommand = new Tool(WorkspaceCommandId.PREVIOUSPAGE, "PREVIOUS_PAGE");
    public static final WorkspaceCommand keyboardCommand = new Tool(WorkspaceCommandId.KEYBOARD, "KEYBOARD");
    public static final WorkspaceCommand spotlightCommand = new Tool(WorkspaceCommandId.SPOTLIGHT, "SPOTLIGHT");
    public static final WorkspaceCommand timerCommand = new Tool(WorkspaceCommandId.TIMER, "TIMER");
    public static final WorkspaceCommand partialCaptureCommand = new Tool(WorkspaceCommandId.PARTIALCAPTUREPAGE, "PARTIAL_CAPTURE");
    /**
     * A Tool like the rest, but execute recognizes its id and never sends it to Workspace.
     */
    public static final WorkspaceCommand padLockCommand = new Tool(WorkspaceCommandId.PADLOCKING, "LOCK_ALL_PADS");
    public static final WorkspaceCommand rightClick = new Tool(WorkspaceCommandId.RIGHTCLICK, "RIGHT_CLICK");
    public static final WorkspaceCommand doubleClick = new Tool(WorkspaceCommandId.DOUBLECLICK, "DOUBLE_CLICK");

    /**
     * Compared with WorkspaceCommandId ids and used as an index into WorkspaceCommandId.values().
     */
    @Attribute(name = "id")
    private int commandId;

    @Attribute(name = "key")
    private String resourceKey;

    /**
     * The initializer sets true, so a stored command without this attribute counts as supported.
     */
    @Attribute(name = "supported", required = false)
    private boolean commandSupported = true;

    /**
     * Reached through Tool's private constructor when stored commands are read back; it does not
     * register, so those commands never join the list.
     */
    protected WorkspaceCommand()
    {
    }

    protected WorkspaceCommand(WorkspaceCommandId id, String resourceKey)
    {
        this.commandId = id.getCommandId();
        this.resourceKey = resourceKey;
        // getCommand returns the first match, so a later constant with the same id could never be
        // found.
        commands.add(this);
    }

    public WorkspaceCommandId getWorkspaceCommandID()
    {
        // Needs the id to be the constant's position in WorkspaceCommandId; an id outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException.
        return WorkspaceCommandId.values()[commandId];
    }

    public String getActionString()
    {
        return DmResourceBundle.getString(resourceKey);
    }

    @Override
    public boolean isCommandSupported()
    {
        return commandSupported;
    }

    public boolean execute(IDevice device)
    {
        // Pad lock is handled here whether or not Workspace is connected: false when the form has
        // no action set, otherwise the action runs with this command as source and "padlock" as
        // its command.
        if (commandId == WorkspaceCommandId.PADLOCKING.getCommandId()) {
            if (DeviceManagerForm.lockAllPadsAction == null)
                return false;
            DeviceManagerForm.lockAllPadsAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "padlock"));
            return true;
        }
        WorkSpaceApplication workspace = WorkSpaceApplication.getInstance();
        // Nothing is sent and no sequence number is used, so sent messages keep consecutive
        // numbers.
        if (!workspace.isConnected()) {
            logger.info("Workspace is not connected, command not sent: " + getWorkspaceCommandID());
            return false;
        }
        workspace.sendMessageToClient(getWorkspaceCommandID().buildWorkspaceCommandMessage(nextSequenceNumber()));
        return true;
    }

    private static synchronized int nextSequenceNumber()
    {
        // Synchronized on the class so concurrent commands never share a number; after
        // Integer.MAX_VALUE the count wraps to negative.
        return sequenceNumber++;
    }

    @Override
    public boolean equals(Object o)
    {
        // Resource key and supported flag play no part, so a read-back command with undo's id
        // equals undoCommand.
        return o instanceof WorkspaceCommand && ((WorkspaceCommand) o).commandId == commandId;
    }

    @Override
    public int hashCode()
    {
        return commandId;
    }

    /**
     * The default command with this Workspace command id, or null if there is none.
     */
    public static WorkspaceCommand getCommand(int id)
    {
        // Linear scan in declaration order; an id no constant has gives null.
        for (WorkspaceCommand command : commands) {
            if (command.commandId == id)
                return command;
        }
        return null;
    }

    public static Vector<IDeviceCommand> getSupportedCommands()
    {
        Vector<IDeviceCommand> supported = new Vector<IDeviceCommand>();
        // Each call builds a new Vector in declaration order, so callers can change it without
        // touching the registry.
        for (WorkspaceCommand command : commands) {
            if (command.isCommandSupported())
                supported.add(command);
        }
        return supported;
    }

    /**
     * The concrete default commands; stored command maps read back into this class.
     */
    public static class Tool extends WorkspaceCommand
    {
        /**
         * Used by the XML framework; the id, key and supported attributes then fill the fields.
         */
        @SuppressWarnings("unused")
        private Tool()
        {
        }

        /**
         * Package-private, so only this package can create registered commands.
         */
        Tool(WorkspaceCommandId id, String resourceKey)
        {
            super(id, resourceKey);
        }
    }
}
