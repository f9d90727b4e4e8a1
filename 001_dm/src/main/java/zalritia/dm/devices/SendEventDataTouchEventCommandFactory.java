/*
 * Singleton that maps a Mobi touch object's page and object id to a command. On page 10, objects 3
 * to 6 return shared report and page paging commands. On page 6, objects 2 to 6 each get a new
 * NoteCommand, which calls the NoteManager when run. Every other page or object gets null.
 */
package zalritia.dm.devices;

import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.DeviceManagerAPICommand;

/**
 * The command for a Mobi touch object that sends event data: the report page's paging buttons and
 * the notes page's note buttons.
 */
public class SendEventDataTouchEventCommandFactory
{
    private static final int NOTES_PAGE = 6;
    private static final int REPORTS_PAGE = 10;
    private static final SendEventDataTouchEventCommandFactory instance = new SendEventDataTouchEventCommandFactory();

    private SendEventDataTouchEventCommandFactory()
    {
    }

    public static SendEventDataTouchEventCommandFactory getInstance()
    {
        return instance;
    }

    /**
     * The command for the object on the page, or null if it has none.
     */
    public IDeviceCommand createCommand(int page, int objectId)
    {
        if (page == REPORTS_PAGE) {
            // Report-page objects outside 3 to 6 fall out of the switch to the null return.
            switch (objectId) {
                case 3: return DeviceManagerAPICommand.previousMobiReportCommand;
                case 4: return DeviceManagerAPICommand.nextMobiReportCommand;
                case 5: return DeviceManagerAPICommand.previousMobiPageCommand;
                case 6: return DeviceManagerAPICommand.nextMobiPageCommand;
            }
        } else if (page == NOTES_PAGE && objectId >= 2 && objectId <= 6) {
            // Example: page 6, object 4 gives NoteCommand(4), which deletes the current note.
            return new NoteCommand(objectId);
        }
        return null;
    }

    /**
     * Note buttons: 2 previous, 3 share, 4 delete, 5 next, 6 add.
     */
    private static class NoteCommand extends DeviceCommandAdapter
    {
        private final int objectId;

        NoteCommand(int objectId)
        {
            this.objectId = objectId;
        }

        @Override
        public String getActionString()
        {
            return "Note " + objectId;
        }

        @Override
        public boolean execute(IDevice device)
        {
            // Assumes a pointer device; any other device type throws ClassCastException.
            IPointerDevice pointerDevice = (IPointerDevice) device;
            NoteManager notes = NoteManager.getManager();
            switch (objectId) {
                case 2: notes.previousNote(pointerDevice); break;
                // Share is the only note action whose own result is passed back; the others always
                // report true.
                case 3: return notes.shareNote(pointerDevice);
                case 4: notes.deleteNote(pointerDevice); break;
                case 5: notes.nextNote(pointerDevice); break;
                // Handles 6 (add), since the factory only builds ids 2 to 6.
                default: notes.addNote(pointerDevice);
            }
            return true;
        }
    }
}
