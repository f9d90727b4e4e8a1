/*
 * Lists the commands sent to the workspace application, pairing each with a newline-terminated
 * text name and using its ordinal as the numeric command id. buildMessage encodes a command with a
 * sequence number, either as a framed command message from WorkspaceMessageFactory or, for the
 * one-argument overload on some platforms, as the bare text name. It returns an empty array when
 * encoding throws, and the buildWorkspaceCommandMessage overloads wrap those bytes in a
 * WorkspaceCommandMessage. Because ids are ordinals, inserting, removing or reordering constants
 * changes the id of every command after that point.
 */
package zalritia.dm.workspace;

import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.deviceapi.xml.OSdetection;

import java.awt.image.BufferedImage;

/**
 * This class is a listing of the commands that Workspace consumes. The command id sent to Workspace
 * is the ordinal of the constant; the name is the plain text form of the command.<br>
 * <br>
 * Example:
 * <ul>
 * <li><pre>workspaceCommandMessage = WorkspaceCommandId.FHTRDIALOG.buildWorkspaceCommandMessage(sequenceNumber);</pre></li>
 * </ul>
 */
public enum WorkspaceCommandId {
    /**
     * UNKNOWN has id 0, and each following constant's id is one more than the one before it, so
     * CAPTURE is 1 and SAVE is 3.
     */
    UNKNOWN("Unknown\n"),
    CAPTURE("Capture\n"),
    CLEARALL("ClearAll\n"),
    SAVE("Save\n"),
    PRINT("Print\n"),
    MOUSE("Mouse\n"),
    HIGHLIGHTER("Highlighter\n"),
    ERASER("Eraser\n"),
    BLANKPAGE("BlankPage\n"),
    KEYBOARD("Keyboard\n"),
    PEN1("Pen1\n"),
    PEN2("Pen2\n"),
    PEN3("Pen3\n"),
    PEN4("Pen4\n"),
    NEW("New\n"),
    OPEN("Open\n"),
    DELETEPAGE("DeletePage\n"),
    GALLERY("Gallery\n"),
    HYPERLINK("Hyperlink\n"),
    LINE("Line\n"),
    RECTANGLE("Rectangle\n"),
    SPOTLIGHT("Spotlight\n"),
    TEXT("Text\n"),
    PADLOCKING("PadLocking\n"),
    CUT("Cut\n"),
    COPY("Copy\n"),
    /**
     * Holds ordinal 26 so that PASTE stays at 27. Removing it would shift every later id down by
     * one.
     */
    DONOTUSE_26("Do Not Use\n"),
    PASTE("Paste\n"),
    STAMP("Stamp\n"),
    AUDIONOTES("AudioNotes\n"),
    GRIDPAGE("GridPage\n"),
    IMAGEPAGE("ImagePage\n"),
    NEXTPAGE("NextPage\n"),
    PREVIOUSPAGE("PreviousPage\n"),
    UNDO("Undo\n"),
    REDO("Redo\n"),
    SELECT("Select\n"),
    SELECTALL("SelectAll\n"),
    GROUPENTITIES("GroupEntities\n"),
    UNGROUPENTITIES("UnGroupEntities\n"),
    PARTIALCAPTUREPAGE("PartialCapturePage\n"),
    EXPORTJPG("ExportJPG\n"),
    PAGESORTER("PageSorter\n"),
    QUIT("Quit\n"),
    DUPLICATEPAGE("DuplicatePage\n"),
    INSERTPICTURE("InsertPicture\n"),
    RESUMEWINDOW("ResumeWindow\n"),
    CURTAIN("Curtain\n"),
    TOFRONT("ToFront\n"),
    TOBACK("ToBack\n"),
    FORWARD("Forward\n"),
    BACKWARD("Backward\n"),
    TIMER("Timer\n"),
    EXPORTHTML("ExportHTML\n"),
    CAPTURE_DLG("CaptureDialog\n"),
    CAPTURE_WINDOW("CaptureWindow\n"),
    CALENDAR("CalendarPage\n"),
    FHTR("FreehandTextRecognition\n"),
    MCPEN("Multi-ColorPen\n"),
    PAGEUP("PageUp\n"),
    PAGEDOWN("PageDown\n"),
    PAN("PanPage\n"),
    PDF_EXPORT("PDFExport\n"),
    PDF_MAIL("PDFMail\n"),
    PICTUREPEN("PicturePen\n"),
    SAVEAS("SaveAs\n"),
    ZOOM("Zoom\n"),
    SHAPES("Shapes\n"),
    PREFERENCES("Preferences\n"),
    VIDEO_FILE("VideoFile\n"),
    AUDIO_FILE("AudioFile\n"),
    FILL("Fill\n"),
    OPEN_EXAMVIEW("OpenExamView\n"),
    PROTRACTOR180("Protractor180\n"),
    PROTRACTOR360("Protractor360\n"),
    RULER("Ruler\n"),
    LEFT_TRIANGLE("LeftTriangle\n"),
    RIGHT_TRIANGLE("RightTriangle\n"),
    ANNOTATE_OVER_DESKTOP("AnnotateOverDesktop\n"),
    COMPASS("Compass\n"),
    STARTKEYBOARD("StartKeyboard\n"),
    STOPKEYBOARD("StopKeyboard\n"),

    DOPARTIAL("DoPartial\n"),
    CALIBRATE("Calibrate\n"),
    TOGGLEPADLOCKING("TogglePadLocking\n"),
    SESSIONMANAGER("SessionManager\n"),
    DEVICEMANAGER("DeviceManager\n"),
    REDISCOVER("Rediscover\n"),
    HIDEFT("HideFT\n"),
    SHOWFT("ShowFT\n"),
    POSITION("Position\n"),
    RESET("Reset\n"),
    STARTSPOTLIGHT("StartSpotlight\n"),
    STARTCURTAIN("StartCurtain\n"),
    SAVEFRONTPROCESS("SaveFrontProcess\n"),
    RESTOREFRONTPROCESS("RestoreFrontProcess\n"),
    RIGHTCLICK("RightClick\n"),
    DOUBLECLICK("DoubleClick\n"),
    FREEHANDSHAPE("FreehandShapeRecognition\n"),
    /**
     * Keeps id 99 in the numbering. Its text name is only a newline, so the plain-name form sends
     * an empty line.
     */
    NOTUSED("\n"),
    MUSANDBOX("MultiUserSandBox\n"),
    MUUSERS2("MultiUser2\n"),
    MUUSERS4("MultiUser4\n"),
    MUUSERS6("MultiUser6\n"),
    MUUSERS9("MultiUser9\n"),
    MUEXIT("MultiUserExit\n"),
    CUSTOMIZE_WS_TOOL("CustomizeWSTool\n"),
    ADD_FAVORITES_TOOL("AddFavoritesTool\n"),

    PADUNLOCKING("UnlockAllPads\n"),
    PASTENOTE("PasteNote\n"),

    FHTRDIALOG("FreehandTextRecognitionDialog\n"),
    SENDNOTE("SendNoteOverSocket\n"),
    SENDKEY("SendKeyOverSocket\n"),
    RECORD_AND_PLAYBACK("RecordAndPlayback\n"),
    LESSON_MODE("LessonMode\n"),
    FLASH_PLAYER("FlashPlayer\n"),
    GRADIENT_PAGE("GradientPage\n"),
    NEW_PAGE_SETUP("NewPageSetup\n"),
    IMPORT_FROM_DEVICE("ImportFromDevice\n"),
    INTERNET_BROWSER("InternetBrowser\n"),
    START_SRS("StartSRS\n"),
    LINK_HISTORY("LinkHistory\n"),
    SRS_FUNCTIONS("SRSFunctions\n"),
    FREEHANDEQUATION("FreehandEquationRecognition\n"),
    /**
     * The last constant, with id 124. Appending new constants after it leaves every existing id
     * unchanged, and the blank lines between groups do not affect numbering.
     */
    DOCUMENT_CAMERA("DocumentCamera\n");


    /**
     * Returned by toString, so printing a constant yields its newline-terminated text, such as
     * "Save\n", not SAVE. valueOf still expects the constant name.
     */
    private String name;

    private WorkspaceCommandId(String name) {
        this.name = name;
    }

    public int getCommandId() {
        return this.ordinal();
    }

    @Override
    public String toString() {
        return name;
    }

    public byte[] buildMessage(int sequenceNumber) {
        byte[] values;
        try {

            // Outside Windows, older Workspace versions only accept the plain command name
            if (OSdetection.isWindowsOS() || WorkSpaceApplication.getInstance().isWorkspaceJava5orHigher()) {
                // The same leading 23 is passed in all three overloads, and the ordinal goes in as
                // the command id. For example, SAVE sends 3.
                values = WorkspaceMessageFactory.buildCommandMessage(23, sequenceNumber, this.ordinal()).getBytes();
            } else {
                // The names are plain ASCII, so SAVE becomes the five bytes of "Save\n". The
                // sequence number is not sent in this form.
                values = name.getBytes();
            }
        } catch (Exception exc) {
            // Any exception, including one from the OS check or the WorkSpaceApplication lookup,
            // gives an empty array instead of propagating. A zero-length result therefore means
            // encoding failed.
            values = new byte[0];
        }
        return values;
    }

    public byte[] buildMessage(int sequenceNumber, String path, String save) {
        byte[] values;
        try {
            // This overload builds only the framed form, whatever the platform, and adds the path
            // and save strings after the command id.
            values = WorkspaceMessageFactory.buildCommandMessage(23, sequenceNumber, this.ordinal(), path, save).getBytes();
        } catch (Exception exc) {
            values = new byte[0];
        }
        return values;
    }

    public byte[] buildMessage(int sequenceNumber, RawDataId rawDataId, BufferedImage bufferedImage) {
        byte[] values;
        try {
            // Framed form that carries a raw data id and an image after the command id. Failure
            // again gives an empty array.
            values = WorkspaceMessageFactory.buildCommandMessage(23, sequenceNumber, this.ordinal(), rawDataId, bufferedImage).getBytes();
        } catch (Exception exc) {
            values = new byte[0];
        }
        return values;
    }

    public WorkspaceCommandMessage buildWorkspaceCommandMessage(int sequenceNumber) {
        // The returned message wraps whatever buildMessage produced, including an empty array
        // after a failure.
        return WorkspaceCommandMessage.newWorkspaceCommandMessage(buildMessage(sequenceNumber));
    }

    public WorkspaceCommandMessage buildWorkspaceCommandMessage(int sequenceNumber, String path, String save) {
        return WorkspaceCommandMessage.newWorkspaceCommandMessage(buildMessage(sequenceNumber, path, save));
    }

    public WorkspaceCommandMessage buildWorkspaceCommandMessage(int sequenceNumber, RawDataId rawDataId, BufferedImage bufferedImage) {
        return WorkspaceCommandMessage.newWorkspaceCommandMessage(buildMessage(sequenceNumber, rawDataId, bufferedImage));
    }
}
