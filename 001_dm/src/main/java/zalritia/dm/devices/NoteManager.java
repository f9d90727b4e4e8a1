/*
 * Keeps each Mobi touch device's sketched notes and draws incoming sketch points into them. Notes
 * are held per device id, with a current index that addNote, previousNote, nextNote and deleteNote
 * move. processSketchDataMessage creates the current note's image at the first point's size and
 * then draws lines between successive points of each finger. shareNote sends the current image to
 * Workspace and keeps it until notePasted. Every public method is synchronized on the one shared
 * instance, so sketch input and navigation calls from different threads never interleave.
 */
package zalritia.dm.devices;

import zalritia.dm.IPointerDevice;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.connections.DeviceSketchMessageData;
import zalritia.dm.workspace.RawDataId;
import zalritia.dm.workspace.WorkspaceCommandId;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The notes sketched on Mobi touch devices: each device has a list of notes and a current one.
 * Sketch points are drawn into the current note as lines (pen type 1 is a see-through highlighter);
 * a shared note goes to Workspace as an image, tagged with the device id, which Workspace returns
 * when it has pasted the note.
 */
public class NoteManager
{
    private static final Logger logger = Logger.getLogger(NoteManager.class.getName());
    private static final NoteManager manager = new NoteManager();
    private static final int HIGHLIGHTER = 1;

    /**
     * Keyed by device id; getNoteBook creates a device's book the first time it is asked for, and
     * it is only called from the synchronized methods.
     */
    private final Map<Integer, NoteBook> noteBooks = new HashMap<Integer, NoteBook>();
    /**
     * Holds at most one image per device, so a new share replaces any note not yet reported as
     * pasted.
     */
    private final Map<Integer, BufferedImage> sharedNotes = new HashMap<Integer, BufferedImage>();

    private static class NoteBook
    {
        /**
         * A null entry is a note with nothing drawn on it yet.
         */
        final List<BufferedImage> notes = new ArrayList<BufferedImage>();
        /**
         * A value of -1 means the device has no notes.
         */
        int current = -1;
        /**
         * The last point of each finger, so that fingers drawing at the same time make separate
         * strokes.
         */
        final Map<Integer, java.awt.Point> lastPoints = new HashMap<Integer, java.awt.Point>();
    }

    private NoteManager()
    {
    }

    public static NoteManager getManager()
    {
        return manager;
    }

    private NoteBook getNoteBook(IPointerDevice device)
    {
        NoteBook book = noteBooks.get(device.getDeviceId());
        if (book == null) {
            book = new NoteBook();
            noteBooks.put(device.getDeviceId(), book);
        }
        return book;
    }

    /**
     * Starts a new, empty note; it gets its size from the first sketch point.
     */
    public synchronized void addNote(IPointerDevice device)
    {
        NoteBook book = getNoteBook(device);
        book.notes.add(null);
        book.current = book.notes.size() - 1;
        // Forgets open strokes, so the first point in the new note does not join a line from the
        // previous one.
        book.lastPoints.clear();
    }

    public synchronized void processSketchDataMessage(IPointerDevice device, DeviceSketchMessageData sketch)
    {
        NoteBook book = getNoteBook(device);
        // A sketch point that arrives before any note exists starts one implicitly.
        if (book.current < 0)
            addNote(device);
        BufferedImage note = book.notes.get(book.current);
        if (note == null) {
            // The image is sized from the sketch, at least 1x1, and filled white. Later points
            // with other sizes do not resize it.
            note = new BufferedImage(Math.max(1, sketch.getWidth()), Math.max(1, sketch.getHeight()), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = note.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, note.getWidth(), note.getHeight());
            g.dispose();
            book.notes.set(book.current, note);
        }
        java.awt.Point point = new java.awt.Point(sketch.getX(), sketch.getY());
        java.awt.Point last = book.lastPoints.get(sketch.getFinger());
        Graphics2D g = note.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(sketch.getColor()));
        g.setStroke(new BasicStroke(Math.max(1, sketch.getPenWidth()), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // A highlighter draws at half opacity over what is already there.
        if (sketch.getPenType() == HIGHLIGHTER)
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        // The first point of a stroke has no last point, so it draws a zero-length line, which
        // with round caps shows as a dot.
        g.drawLine(last == null ? point.x : last.x, last == null ? point.y : last.y, point.x, point.y);
        g.dispose();
        // The final point ends the finger's stroke, so that finger's next point starts a new line.
        if (sketch.isFinalPoint())
            book.lastPoints.remove(sketch.getFinger());
        else
            book.lastPoints.put(sketch.getFinger(), point);
    }

    public synchronized void previousNote(IPointerDevice device)
    {
        NoteBook book = getNoteBook(device);
        // Stays on the first note rather than wrapping round.
        if (book.current > 0)
            book.current--;
    }

    public synchronized void nextNote(IPointerDevice device)
    {
        NoteBook book = getNoteBook(device);
        // Stays on the last note.
        if (book.current < book.notes.size() - 1)
            book.current++;
    }

    public synchronized void deleteNote(IPointerDevice device)
    {
        NoteBook book = getNoteBook(device);
        if (book.current >= 0) {
            book.notes.remove(book.current);
            // The selection moves to the previous note only when the last one was deleted. With
            // three notes and current 2, deletion leaves two notes and current min(2, 1) = 1.
            // Deleting the only note leaves current at -1.
            book.current = Math.min(book.current, book.notes.size() - 1);
        }
    }

    /**
     * Sends the current note to Workspace; false if there is nothing drawn or no Workspace.
     */
    public synchronized boolean shareNote(IPointerDevice device)
    {
        NoteBook book = getNoteBook(device);
        BufferedImage note = book.current < 0 ? null : book.notes.get(book.current);
        // Fails both for a note with nothing drawn yet and when Workspace is not connected.
        if (note == null || !WorkSpaceApplication.getInstance().isConnected())
            return false;
        // The image is kept until Workspace reports the paste, and the device id sent with the
        // message is how notePasted finds it.
        sharedNotes.put(device.getDeviceId(), note);
        WorkSpaceApplication.getInstance().sendMessageToClient(
                WorkspaceCommandId.SENDNOTE.buildWorkspaceCommandMessage(device.getDeviceId(), RawDataId.NOTE_IMAGE, note));
        return true;
    }

    /**
     * Workspace has pasted the note the device shared.
     */
    public synchronized void notePasted(int deviceId)
    {
        // Removing the entry frees that device to share another note; a paste reported without a
        // shared note is only logged.
        BufferedImage note = sharedNotes.remove(deviceId);
        logger.info(note == null ? "Note pasted for device " + deviceId + " without a shared note" : "Note of device " + deviceId + " pasted");
    }
}
