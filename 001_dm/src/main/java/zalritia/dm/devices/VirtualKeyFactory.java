/*
 * Maps a character to a key code and presses it through one lazily created AWT Robot. Shifted US
 * symbols become their unshifted key plus Shift, and upper-case letters add Shift. Newline,
 * return, backspace and tab get fixed codes. Both public methods are static synchronized, so key
 * sequences from different threads never interleave.
 */
package zalritia.dm.devices;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

/**
 * Types characters into the focused window through java.awt.Robot, on a US key layout.
 */
public class VirtualKeyFactory
{
    private static final Logger logger = Logger.getLogger(VirtualKeyFactory.class.getName());
    /**
     * Parallel strings: a symbol's index in SHIFTED gives its base key in UNSHIFTED, e.g. '!' at
     * index 1 maps to '1'.
     */
    private static final String SHIFTED = "~!@#$%^&*()_+{}|:\"<>?";
    private static final String UNSHIFTED = "`1234567890-=[]\\;',./";
    /**
     * Created on first use; if creation fails it stays null, so each later call tries again and
     * logs.
     */
    private static Robot robot;

    private static synchronized Robot getRobot() throws AWTException
    {
        if (robot == null)
            robot = new Robot();
        return robot;
    }

    public static synchronized void generateVirtualKeyEvent(VirtualKey virtualKey)
    {
        char c = virtualKey.getKey();
        // Example: 'A' sets shift and is lowercased to 'a' for the lookup; '?' sets shift and
        // becomes '/'.
        boolean shift = Character.isUpperCase(c) || SHIFTED.indexOf(c) >= 0;
        if (SHIFTED.indexOf(c) >= 0)
            c = UNSHIFTED.charAt(SHIFTED.indexOf(c));
        int keyCode;
        switch (c) {
            case '\n':
            case '\r':
                keyCode = KeyEvent.VK_ENTER;
                break;
            case '\b':
                keyCode = KeyEvent.VK_BACK_SPACE;
                break;
            case '\t':
                keyCode = KeyEvent.VK_TAB;
                break;
            default:
                // Lowercasing makes letters map to their plain key; characters with no key give
                // VK_UNDEFINED.
                keyCode = KeyEvent.getExtendedKeyCodeForChar(Character.toLowerCase(c));
        }
        // Such characters are logged and skipped without touching the Robot.
        if (keyCode == KeyEvent.VK_UNDEFINED) {
            logger.warning("No key for " + virtualKey);
            return;
        }
        if (shift)
            generateCombinationalKeysForTestOnly(KeyEvent.VK_SHIFT, keyCode);
        else
            generateCombinationalKeysForTestOnly(keyCode);
    }

    /**
     * Presses the keys in order and releases them in reverse order.
     */
    public static synchronized void generateCombinationalKeysForTestOnly(int... keyCodes)
    {
        try {
            Robot r = getRobot();
            for (int keyCode : keyCodes)
                r.keyPress(keyCode);
            // Reverse order keeps Shift held until the main key is up.
            for (int i = keyCodes.length - 1; i >= 0; i--)
                r.keyRelease(keyCodes[i]);
        } catch (AWTException e) {
            // Thrown when the platform does not allow a Robot.
            logger.severe("Cannot generate key events: " + e);
        } catch (IllegalArgumentException e) {
            logger.warning("Invalid key code: " + e.getMessage());
        }
    }
}
