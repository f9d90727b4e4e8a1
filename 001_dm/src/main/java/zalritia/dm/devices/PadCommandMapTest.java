/*
 * Drives updateWorkspaceCommandMap on a pad map whose first key no longer holds a Workspace
 * command, then reads the keys back one by one.
 */
package zalritia.dm.devices;

import zalritia.dm.workspace.WorkspaceCommandId;

import java.util.Map;

import junit.framework.TestCase;

public class PadCommandMapTest extends TestCase
{
    /**
     * The ids a device reports replace its Workspace keys in key order; other commands keep their key.
     */
    public void testUpdateWorkspaceCommandMapSkipsOtherCommands()
    {
        PadCommandMap map = new PadCommandMap();
        Map<Integer, IDeviceCommand> commands = map.getCommandMap();
        UrlPathCommand url = new UrlPathCommand("http://localhost/");
        // Key 1 held mouse mode; a URL command now sits there, so the update must pass over it.
        commands.put(1, url);

        // Two ids for the Workspace keys that follow: timer lands on key 2 (was pen) and undo on
        // key 3 (was highlighter).
        map.updateWorkspaceCommandMap(new int[] {WorkspaceCommandId.TIMER.getCommandId(), WorkspaceCommandId.UNDO.getCommandId()});

        assertSame(url, commands.get(1));
        assertSame(WorkspaceCommand.timerCommand, commands.get(2));
        assertSame(WorkspaceCommand.undoCommand, commands.get(3));
        // Only two ids were given, so key 4 keeps its eraser command.
        assertSame(WorkspaceCommand.eraserCommand, commands.get(4));
    }
}
