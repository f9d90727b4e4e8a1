package zalritia.dm;

import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

/**
 * Keep the machine from sleeping using a Java robot that ticks every 45
 * seconds.
 */
public class SleepInhibitor {
    /**
     * Ticks every 45 seconds on the Swing timer thread.
     */
    private final static Logger logger = 
        Logger.getLogger(SleepInhibitor.class.getName());
    
    private Timer timer = null;
    private java.awt.Point previousLocation = null;
    
    private static SleepInhibitor INSTANCE = new SleepInhibitor();
    
    public static SleepInhibitor getInstance() {
        return INSTANCE;
    }
    
    /**
     * Safe to call repeatedly: the timer is created once and started only if it is not already
     * running.
     */
    public void start() {
        if (timer == null) {
            timer = new Timer(45000, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    keepAwakeCheck();
                }
            });
        }
        if (!timer.isRunning()) {
            timer.start();
        }
        else {
            logger.config("SleepInhibitor already started");
        }
    }
    
    public void stop() {
        if (timer != null && timer.isRunning()) {
            timer.stop();
        }
    }
    
    private java.awt.Point getCurrentMouseLocation() {
        java.awt.Point point = null;
        try {
            PointerInfo pointerInfo = MouseInfo.getPointerInfo();
            if (pointerInfo != null) {
                point = pointerInfo.getLocation();
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "", ex);
        }
        return point;
    }
    
    /*
     * Only nudge the cursor if the mouse has not moved since the last check.
     */
    private void keepAwakeCheck() {
        java.awt.Point currentLocation = getCurrentMouseLocation();
        // Both locations are needed to compare
        if (currentLocation != null && previousLocation != null) {
            // We previously had a mouse location and are still there
            if (isSame(currentLocation.x, previousLocation.x) &&
                    isSame(currentLocation.y, previousLocation.y)) {
                moveCursor(currentLocation.x, currentLocation.y);
            }
        }
        previousLocation = currentLocation;
    }

    private void moveCursor(int x, int y) {
        try {
            // A new Robot is made on every nudge; failures, such as a headless environment, are
            // only logged.
            Robot robot = new Robot();
            // Move right then back to keep the system from idle timeout
            robot.mouseMove(x+1, y);
            robot.mouseMove(x, y);
            logger.config("Moved cursor to keep from going to sleep.");
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "", ex);
        }
    }

    private boolean isSame(int first, int second) {
        return first == second;
    }
}
