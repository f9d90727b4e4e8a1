/*
 * Resolves image file names, given as the constants in the nested holder classes, to AWT and Swing
 * images loaded from resources stored beside this class. All three loaders take the same path: a
 * null or empty name becomes System.IMAGEFAILED16, a name with no matching resource falls back to
 * "image-failed.gif", and an exception while loading is caught and answered with that same
 * fallback file. The methods keep no state and need no call order. They differ only in the type
 * they build and return.
 */
package zalritia.dm.ui.resources.deviceIcons;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class used to instantiate the image icons used throughout the DM UI.
 */
public class IconFactory {
    /**
     * Get the image for the file. Returns image-failed if the image does not exist.
     *
     * @param imageIconFile
     * @return Image
     */
    public static Image getImage(String imageIconFile) {
        // Inside IconFactory the nested System class hides java.lang.System, so this reads
        // IconFactory.System. For example, getImage("") and getImage(null) both go on to look up
        // "image-failed.gif".
        if (imageIconFile == null || imageIconFile.length() == 0) {
            imageIconFile = System.IMAGEFAILED16;
        }

        // Class.getResource resolves a name without a leading slash relative to this class's
        // package, so every constant below must name a file in that resource directory. A name
        // with no such file, such as "missing.png", gives null here rather than an exception.
        try {
            // First try to load the icon
            URL iconURL = IconFactory.class.getResource(imageIconFile);

            // If we cannot load the icon, load an image failed icon instead
            if (iconURL == null) {
                // This literal matches System.IMAGEFAILED16. Both must name the same file, or the
                // empty-name path and the missing-file path would show different fallback images.
                iconURL = IconFactory.class.getResource("image-failed.gif");
            }

            // Toolkit.getImage returns at once and loads pixel data on demand, so the returned
            // Image may not yet know its width and height. The ImageIcon-based methods below wait
            // for loading instead.
            Image image = Toolkit.getDefaultToolkit().getImage(iconURL);
            return image;
        } catch (Exception ex) {
            // Reached when resolving or creating the image throws. The fallback lookup here runs
            // outside any try, so an exception raised in this block propagates to the caller.
            URL iconURL = IconFactory.class.getResource("image-failed.gif");

            Image image = Toolkit.getDefaultToolkit().getImage(iconURL);
            return image;
        }
    }

    /**
     * Gets the icon for the file passed in.
     *
     * If the file cannot be found, is null or empty, or loading throws, this method will return
     * the "image failed" icon instead.
     *
     * @param imageIconFile -  "some.gif" the file containing the imageIcon
     * @return Icon loaded from the file
     */
    public static Icon getIcon(String imageIconFile) {
        // The lookup and fallback match getImage, but the result is a Swing ImageIcon returned
        // through the Icon interface, ready for labels and buttons.
        if (imageIconFile == null || imageIconFile.length() == 0) {
            imageIconFile = System.IMAGEFAILED16;
        }

        try {
            // First try to load the icon
            URL iconURL = IconFactory.class.getResource(imageIconFile);

            // If we cannot load the icon, load an image failed icon instead
            if (iconURL == null) {
                iconURL = IconFactory.class.getResource("image-failed.gif");
            }

            // The ImageIcon constructor waits until the image has finished loading, so unlike
            // getImage the icon's size is known when this method returns.
            Icon icon = new ImageIcon(iconURL);
            return icon;
        } catch (Exception ex) {
            // Any exception from the lookup or from building the icon ends here and is answered
            // with the fallback file.
            URL iconURL = IconFactory.class.getResource("image-failed.gif");

            Icon icon = new ImageIcon(iconURL);
            return icon;
        }
    }

    /**
     * Same lookup, fallback and exception path as getIcon, but returns the concrete ImageIcon, so
     * callers can reach its Image without a cast.
     */
    public static ImageIcon getImageIcon(String imageIconFile) {
        if (imageIconFile == null || imageIconFile.length() == 0) {
            imageIconFile = System.IMAGEFAILED16;
        }

        try {
            // First try to load the icon
            URL iconURL = IconFactory.class.getResource(imageIconFile);

            // If we cannot load the icon, load an image failed icon instead
            if (iconURL == null) {
                iconURL = IconFactory.class.getResource("image-failed.gif");
            }

            ImageIcon imageIcon = new ImageIcon(iconURL);
            return imageIcon;
        } catch (Exception ex) {
            URL iconURL = IconFactory.class.getResource("image-failed.gif");

            ImageIcon imageIcon = new ImageIcon(iconURL);
            // The fallback is built outside any try, so a second failure is not caught here.
            return imageIcon;
        }
    }

    /*
     * File names to pass to getIcon, for example:
     * IconFactory.getIcon(IconFactory.System.TTECH_ICON16);
     */
    public static class System {
        /**
         * Naming this class System hides java.lang.System throughout IconFactory, so code in this
         * file must write java.lang.System to reach the standard class. IMAGEFAILED16 is the name
         * that the three loaders substitute for a null or empty argument.
         */
        public static final String IMAGEFAILED16 = "image-failed.gif";
        public static final String ZALRITIA64 = "ttech_logo_50x63.png";
        public static final String ZALRITIA_LOGO = "eI_horizontal.png";
        public static final String TURNING_TECHNOLOGIES_LOGO = "ttech_400x100.png";
        /**
         * Names the same file as TTECH_ICON24 below, so both constants load one resource.
         */
        public static final String INTERWRITE_LEARNING24 = "ttech_24.png";
        public static final String WORKSPACE = "workspace_icon_24z24.png";
        public static final String WORKSPACE48 = "workspace-logo-48x48-3D.png";
        public static final String WORKSPACE_LINUX = "IWLearningLinuxIcon3D.png";
        /**
         * Names the same file as TTECH_ICON16 below, so both constants load one resource.
         */
        public static final String TRAYICON32 = "ttech_16.png";
        public static final String MAC_TRAYICON = "mac_tlogo_offset.png";

        public static final String TTECH_ICON16 = "ttech_16.png";
        public static final String TTECH_ICON24 = "ttech_24.png";
        public static final String TTECH_ICON32 = "ttech_32.png";
        public static final String TTECH_ICON48 = "ttech_48.png";
        public static final String TTECH_ICON64 = "ttech_64.png";
        public static final String TTECH_ICON128 = "ttech_128.png";
        public static final String TTECH_ICON256 = "ttech_256.png";
        public static final String TTECH_ICON512 = "ttech_512.png";
        public static final String WORKING = "working.gif";
        public static final String GREEN_CHECK24 = "green-check-24x24.png";
        public static final String REDX24 = "redX-24x24.png";
        public static final String REDX64 = "redX-64x64.png";

        public static final String SEARCH_MOUSE_DOWN14 = "search-14x14-mouse-down.png";
        public static final String SEARCH_ROLLOVER22 = "search-22x22-rollover.png";
        public static final String SEARCH22 = "search-22x22.png";

        public static final String ONE24 = "1-24x24-3D-Aqua.png";
        public static final String TWO24 = "2-24x24-3D-Aqua.png";

        public static final String ARROW_DOWN = "arrow-down.gif";
        public static final String ARROW_UP = "arrow-up.gif";
        public static final String ARROW_DEPENDANT = "dependantArrow.png";
        public static final String DELETE_FILE16 = "delscript_16x16.png";
        public static final String PEN_BLACK24 = "penBlack.png";
        public static final String GREEN_CHECK32 = "greenCheck32.png";
        public static final String COM_PORT32 = "commPort.png";
        public static final String CPS_IR_CLICKER226 = "cpsIrClicker256.png";
        public static final String QUESTION_MARK32 = "questionMark32.png";
    }

    /**
     * Each holder class only groups file-name constants. A name with no matching resource loads
     * the fallback image rather than failing.
     */
    public static class Properties {
        public static final String URL24 = "url-24x24.png";

        public static final String BOX_CLOSED = "box-closed-bevel-89x100.png";
        public static final String BOX_HALF_OPEN = "box-half-open-bevel-89x100.png";
        public static final String BOX_OPEN = "box-open-tux-bevel-89x100.png";

        public static final String DISPLAY_CHECKED128 = "display-128x128-checked.png";
        public static final String DISPLAY128 = "display-128x128.png";
        public static final String DISPLAY48 = "display-48x48.png";
        public static final String MACRO24 = "macro-24x24.png";
        public static final String OPEN24 = "open-24x24.png";
    }

    /**
     * For example, getIcon(Note.BLUE_NOTE) resolves "blue-note.png" in this class's package.
     */
    public static class Note {
        public static final String GREEN_NOTE = "green-note.png";
        public static final String BLUE_NOTE = "blue-note.png";
        public static final String YELLOW_NOTE = "yellow-note.png";
        public static final String WHITE_NOTE = "white-note.png";
    }

    public static class Options {
        public static final String PLUS24 = "find-BT-merged-24x24.png";
        public static final String TRASH24 = "trash-24x24-Aqua.png";
        public static final String BEEP24 = "beep-24x24.png";
        public static final String CALIBRATION24 = "calibration-24x24.png";
        public static final String LOCK24 = "locked-24x24-3D.png";
        public static final String UNLOCKED24 = "unlocked-24x24-3D.png";
        public static final String PRESENTER24 = "master-24x24.png";
        public static final String AUTOCONNECT24 = "autoconnect-24x24.png";
        public static final String PROPERTIES24 = "properties-24x24.png";
        public static final String TOUCHSETTINGS24 = "touch-24x24.png";
        public static final String TOUCHSETTINGS16 = "touch-16x16.png";

        public static final String DISCOVER24 = "discover-24x24.png";
        public static final String DISCOVER16 = "discover-16x16.png";
    }

    public static class Help {
        public static final String HELP16 = "help-16x16.png";
        public static final String LOG24 = "log-24x24.png";
        public static final String LOG_CLOSED16 = "log-closed-16x16.png";
        public static final String LOG_CLOSED24 = "log-closed-24x24.png";
        public static final String ERASER24 = "eraser-24x24-Aqua.png";
        public static final String ABOUT24 = "about-24x24.png";
        public static final String MEMORY24 = "database_24x24.png";
    }

    /**
     * Within IconFactory the simple name File refers to this holder, so code here that needs
     * java.io.File must qualify it.
     */
    public static class File {
        public static final String PREFERENCES16 = "application-preferences-16x16.png";
        public static final String QUIT3D16 = "quit-16x16-3D.png";
        public static final String QUIT16 = "quit-16x16.png";
    }

    /**
     * The prefixes and size suffixes in these values are part of the file names. The loaders do
     * not interpret them.
     */
    public static class Devices {
        public static final String CONNECTED16 = "connected-16x16-3DAqua.png";
        public static final String CONNECTED24 = "connected-24x24-3DAqua.png";
        public static final String DISCONNECTED16 = "disconnected-16x16-3DAqua.png";
        public static final String DISCONNECTED24 = "disconnected-24x24-3DAqua.png";

        public static final String IPANEL_CONNECTED64 = "ipanel-connected-64x64-3DAqua.png";
        public static final String PAD_CONNECTED64 = "pad-connected-64x64-3DAqua.png";
        public static final String UNKNOWN_CONNECTED64 = "unknown-connected-64x64-Aqua.png";
        public static final String WHITEBOARD_CONNECTED64 = "wb-connected-64x64-3DAqua.png";

        // DM hardware images
        public static final String DUAL_WHITEBOARD_64 = "DM_dualboard_64.png";
        public static final String STUDENT_MOBI_64 = "DM_studmobi_64.png";
        public static final String TEACHER_MOBI_64 = "DM_teachmobi_64.png";
        public static final String TOUCH_MOBI_64 = "DM_touchmobi_64.png";
        public static final String RF_HUB_64 = "rfHub-64x64.png";

        // CPS Icons

        public static final String CPS_RF3_HUB_64 = "01_cps_hub_rf_64.png";
        public static final String CPS_RF2_HUB_64 = "03_cps_gen2_64.png";
        public static final String CPS_RFWEDGE_HUB_64 = "04_wedge_hub_64.png";
        public static final String CPS_IR3_HUB_64 = "02_cps_receiver_64.png";
        public static final String CPS_IR2_HUB_64 = "05_prs_ir_64.png";
        public static final String CPS_CHALKBOARD_64 = "06_chalkboard_64.png";
        public static final String SCHOOLPAD_64 = "07_schoolpad_64.png";
        public static final String VCLICKER_64 = "08_vclicker_64.png";

        public static final String TOUCHBOARD_64 = "TouchBoard_64.png";
        public static final String GEN2_HID_64 = "Gen2_HID_64.png";
        public static final String WORKSPACE_TABLET_64 = "workspace-tablet-64x64.png";
        public static final String PROJECTOR_64 = "projector-64x64.png";

        public static final String TURNING_RRRF02 = "rf02-64x64.png";
        public static final String TURNING_RRRF03 = "rf03-64x64.png";
        public static final String TURNING_RRRF04 = "rf04-64x64.png";

        public static final String TOUCHBOARD2_64 = "touchboard_plus_icon_64.png";
        public static final String WIRELESS_RF = "touchboard_rfcom_icon_64.png";

        public static final String TOUCH_VIEW = "net32icon.png";
    }

    public static class Connections {
        /**
         * Any of these can be passed straight to getIcon, getImage or getImageIcon. For example,
         * getIcon(Connections.USB32) resolves "usb32.png" beside this class.
         */
        public static final String BLUETOOTH64 = "bluetooth.png";
        public static final String BLUETOOTH32 = "bluetooth32.png";

        public static final String USB64 = "usb.png";
        public static final String USB32 = "usb32.png";

    }
}
