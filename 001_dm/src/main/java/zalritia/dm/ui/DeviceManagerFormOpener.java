/*
 * Shows the Device Manager form when a global keyboard shortcut is typed, even while another
 * application has focus. When the ALLOW_SHORTCUT property is enabled, the constructor registers a
 * system-wide native hook and adds this object as its key listener. Only typed-key events with
 * modifiers equal to MODIFIER_MASK and the character 'a' or 'A' open the form, and they do so
 * through the tray on the Swing event thread. If handling a key throws, the hook is removed and
 * registered again.
 */
package zalritia.dm.ui;

import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.jnativehook.GlobalScreen;
import org.jnativehook.NativeHookException;
import org.jnativehook.keyboard.NativeKeyEvent;
import org.jnativehook.keyboard.NativeKeyListener;

public class DeviceManagerFormOpener implements NativeKeyListener {
    private static final Logger logger = Logger.getLogger(DeviceManagerFormOpener.class.getName());
    /**
     * Compared with ==, so the match needs exactly this modifier state; holding any extra modifier
     * prevents the shortcut.
     */
    private static final int MODIFIER_MASK = 10;
    private static final char LOWER_CASE_DM_FORM_SHORTCUT = 'a';
    private static final char UPPER_CASE_DM_FORM_SHORTCUT = 'A';

    public DeviceManagerFormOpener() {
        initialize();
    }

    /**
     * The property is read on every call, including from resetHook, so disabling it leaves no hook
     * after a reset.
     */
    public void initialize() {
        if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.ALLOW_SHORTCUT)) {
            try {
                logger.config("register Native Hook");
                GlobalScreen.registerNativeHook();
                logger.config("adding listener");
                GlobalScreen.addNativeKeyListener(this);
                logger.config("initialize complete");
            } catch (NativeHookException e) {
                logger.severe("There was a problem registering the native hook.");
                logger.log(Level.SEVERE, "", e);
            }
        }
    }

    public void cleanup() {
        try {
            // remove the listening thread
            GlobalScreen.removeNativeKeyListener(this);
            GlobalScreen.unregisterNativeHook();
        } catch (Throwable throwable) {
            logger.log(Level.SEVERE, "error in cleanup", throwable);
        }
    }

    /**
     * Cleanup runs first so that the listener is never added twice to the global screen.
     */
    private void resetHook() {
        cleanup();
        initialize();
    }

    public void nativeKeyPressed(NativeKeyEvent nativeKeyEvent) {
    }

    public void nativeKeyReleased(NativeKeyEvent nativeKeyEvent) {
    }

    public void nativeKeyTyped(NativeKeyEvent nativeKeyEvent) {
        try {
            if (nativeKeyEvent.getModifiers() == MODIFIER_MASK) {
                logger.config("Key code: " + nativeKeyEvent.getKeyCode() + ", KeyChar: " + nativeKeyEvent.getKeyChar()
                        + ", Modifier: " + nativeKeyEvent.getModifiers() + ", when: "
                        + new Date(nativeKeyEvent.getWhen()));
                if (nativeKeyEvent.getKeyChar() == LOWER_CASE_DM_FORM_SHORTCUT
                        || nativeKeyEvent.getKeyChar() == UPPER_CASE_DM_FORM_SHORTCUT) {
                    openDMForm();
                }
            }
        } catch (Throwable throwable) {
            logger.log(Level.SEVERE, "error when event thrown", throwable);
            resetHook();
        }
    }

    /**
     * Hook callbacks arrive outside the Swing event thread, so the method posts itself with
     * invokeLater. The second call then takes the else branch on the event thread, where the menu
     * is built before the form is shown.
     */
    private void openDMForm() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    openDMForm();
                }
            });
        } else {
            DeviceManagerTray.INSTANCE.createAppMenuInDMForm();
            DeviceManagerTray.INSTANCE.setDMFormVisible();
        }
    }
}
