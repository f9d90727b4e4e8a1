/*
 * Shows a full-screen, nine-target calibration window for one pointer device and drives the device
 * through it. The constructor hides the mouse cursor, asks the device to update its screen bounds
 * and starts a worker. The worker's construct step puts the device IO into absolute mode and mutes
 * all device input. Its finished step hides the owner frame, makes this window full screen and
 * passes it to the device's calibrate call as the ICalibrateListener. The device then moves
 * through the targets with nextPoint and resetCalibration, each of which repaints. Painting past
 * the last target, or pressing Escape, runs exitCalibration, which restores the cursor and owner
 * frame, switches the device back to mouse mode, re-enables input and saves the devices.
 */
package zalritia.dm.ui.calibration;

import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.devices.ICalibrateListener;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.SwingWorker;
import zalritia.dm.ui.Utilities;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Acts both as the drawing surface and as the listener the device calls back, so the device, not
 * this class, decides when the shown target advances or restarts.
 */
public class CalibrateForm extends JFrame implements ICalibrateListener {
    // INIT POINTS FOR THE 9-POINT CALIBRATION
    // 0 -> 8 = upperleft, uppermiddle, upperright, rightmiddle, lowerright, lowermiddle, lowerleft, leftmiddle, middle
    private final static int CAL_9PT_UPPERLEFT = 0;
    private final static int CAL_9PT_UPPERMIDDLE = 1;
    private final static int CAL_9PT_UPPERRIGHT = 2;
    private final static int CAL_9PT_RIGHTMIDDLE = 3;
    private final static int CAL_9PT_LOWERRIGHT = 4;
    private final static int CAL_9PT_LOWERMIDDLE = 5;
    private final static int CAL_9PT_LOWERLEFT = 6;
    private final static int CAL_9PT_LEFTMIDDLE = 7;
    /**
     * Center is the last index, 8. One more nextPoint after the center target leaves currentPoint
     * at 9, which the paint switch has no case for, so calibration ends there.
     */
    private final static int CAL_9PT_CENTER = 8;
    // Distance of the outer targets from the screen edges, as a fraction of the screen size
    private static final double CALIBRATION_OFFSET_PERCENTAGE = 0.1;
    /**
     * Vertical spacing of the message lines around yText. With a 1080-pixel-high screen, yText is
     * 540 + 60 = 600, and the lines land at 480, 600 and 640 (60 * 2 / 3 = 40 in integer maths).
     */
    private static final int CALIBRATION_TEXT_OFFSET1 = 60;
    /**
     * Loaded once when the class loads; paint reads the message keys from it on every repaint.
     */
    private static ResourceBundle res = ResourceBundle.getBundle("zalritia.dm.ui.languages.calibration.RES");
    private static final Logger logger = Logger.getLogger(CalibrateForm.class.getName());
    /**
     * Holds the window's cursor from before the constructor swaps in the blank one, so
     * exitCalibration can put it back.
     */
    private Cursor cursor;
    private final IPointerDevice currentDevice;
    private final Frame frameOwner;
    /**
     * Lets the anonymous worker pass this form to calibrate; inside the anonymous class, "this"
     * would be the worker instead.
     */
    private final CalibrateForm INSTANCE;
    /**
     * The screen this window was made full screen on; it stays null until initScreenDevice runs,
     * which is why exitCalibration checks it before leaving full screen.
     */
    private GraphicsDevice selectedGD = null;

// ********************************************************
//        DRAW VARIABLES:
// ********************************************************
    private final Color BACKGROUND_COLOR = Color.BLUE;
    private final Color FORGROUND_COLOR = Color.WHITE;

    // CROSSHAIR PARAMETERS
    private final int CROSSHAIR_LINE_LENGTH = 5;
    /**
     * Two crosshair segments of 2 * 5 = 10 pixels, one horizontal and one vertical, centred on the
     * current target; paint moves them for each target instead of making new ones.
     */
    private Line2D crossHairLine1, crossHairLine2;

    // TARGET PARAMTERS
    private final int OUTER_RING_RADIUS = CROSSHAIR_LINE_LENGTH * 6;
    /**
     * The rings are derived from the crosshair length: radii 30, 20 and 10 pixels, giving
     * diameters 60, 40 and 20.
     */
    private final int MIDDLE_RING_RADIUS = CROSSHAIR_LINE_LENGTH * 4;
    private final int INNER_RING_RADIUS = CROSSHAIR_LINE_LENGTH * 2;
    private final int OUTER_RING_DIAMETER = OUTER_RING_RADIUS * 2;
    private final int MIDDLE_RING_DIAMETER = MIDDLE_RING_RADIUS * 2;
    private final int INNER_RING_DIAMETER = INNER_RING_RADIUS * 2;
    private Ellipse2D outerRing, middleRing, innerRing;
    /**
     * Bounds of the chosen screen, set in initScreenDevice; the getSize override returns it, so it
     * is null until initFrame has run.
     */
    private Dimension screenSize;
    private Point centerPoint;
    private RenderingHints renderHints;
    /**
     * Index of the target being shown, 0 to 8 as in the CAL_9PT constants; any other value makes
     * the next paint end calibration.
     */
    private int currentPoint;
    /**
     * Size-24 plain font used for all on-screen messages.
     */
    private static final Font CALIBRACTION_FONT = DmResourceBundle.
            getLocaleBasedFontUIResource(24, Font.PLAIN);

// ********************************************************************
//              CONSTRUCTOR
// ********************************************************************
    public CalibrateForm(Frame frameOwner, IPointerDevice currentDevice) {
        INSTANCE = this;

        this.currentDevice = currentDevice;
        this.frameOwner = frameOwner;
        // Must be read before setCursor below, otherwise the blank cursor would be saved instead
        // of the original.
        this.cursor = this.getCursor();
        this.setCursor(getToolkit().createCustomCursor(
                new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB),
                new Point(0, 0),
                "null"));

        // Runs before any drawing, so the device has current screen bounds when calibration
        // begins.
        this.currentDevice.getCursorController().updateScreenBounds();
        this.initializeCalibration();
    }

    private void initializeCalibration() {
        new SwingWorker() {

            @Override
            public Object construct() {
                // Only an IPointerDeviceIO is switched to absolute mode; any other IO type is left
                // as it is.
                if (currentDevice.getDeviceIO() instanceof IPointerDeviceIO) {
                    ((IPointerDeviceIO) currentDevice.getDeviceIO()).activateAbsoluteMode();
                }
                // Mutes input from every listed device for the whole calibration;
                // resetActiveDevice turns this back off.
                InputDeviceListModel.getInstance().ignoreAllDeviceInput(true);
                return null;
            }

            @Override
            public void finished() {
                // The order matters: initFrame sets screenSize, centerPoint and the shapes that
                // paint reads. calibrate is called last so that nextPoint or resetCalibration
                // cannot trigger a repaint before those exist.
                frameOwner.setVisible(false);
                setAlwaysOnTop(true);
                initFrame();
                currentDevice.calibrate(INSTANCE);
            }
        }.start();

    }

    /**
     * Finds the screen whose ID matches the device's selected screen ID, ignoring case, and makes
     * this window full screen there. The window is resizable only when that screen is the system
     * default. If no ID matches, including when the selected ID is null (equalsIgnoreCase returns
     * false for null), it falls back to the default screen.
     */
    private void initScreenDevice() {
        GraphicsDevice[] graphicsDevice = Utilities.getGraphicsDevice();
        boolean gdFound = false;

        for (GraphicsDevice gd : graphicsDevice) {
            if (gd.getIDstring().equalsIgnoreCase(currentDevice.getSelectedScreenID())) {
                gdFound = true;
                screenSize = gd.getDefaultConfiguration().getBounds().getSize();
                this.selectedGD = gd;
                if (selectedGD.getIDstring().equalsIgnoreCase(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getIDstring())) {
                    this.setResizable(true);
                } else {
                    this.setResizable(false);
                }
                this.selectedGD.setFullScreenWindow(this);
                break;
            }
        }

        // screenSize is only set inside the match branch, so either test being true means no
        // screen matched and the default screen is used.
        if (screenSize == null || gdFound == false) {
            screenSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds().getSize();
            this.selectedGD = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
            selectedGD.setFullScreenWindow(this);
        }
    }

    /**
     * Needs screenSize, so it has to run after initScreenDevice. The center is computed from the
     * truncated width and height with integer division: 1920x1080 gives (960, 540), and a width of
     * 1921 still gives 960. The shapes start empty, and paint gives them their geometry.
     */
    private void initTarget() {
        currentPoint = 0;
        centerPoint = new Point((int) screenSize.getWidth() / 2, (int) screenSize.getHeight() / 2);

        crossHairLine1 = new Line2D.Double();
        crossHairLine2 = new Line2D.Double();
        outerRing = new Ellipse2D.Double();
        middleRing = new Ellipse2D.Double();
        innerRing = new Ellipse2D.Double();
    }

    private void initFrame() {
        // Registers the handler that lets Escape abort calibration.
        this.addKeyListener(new KeyHandler());

        renderHints = new RenderingHints(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        renderHints.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        this.setBackground(BACKGROUND_COLOR);
        this.setForeground(FORGROUND_COLOR);

        // Must come before initScreenDevice: setFullScreenWindow shows the frame, and AWT refuses
        // setUndecorated once a frame is displayable.
        this.setUndecorated(true);

        initScreenDevice();

        // force Mac to re-validate screens
        if (OSdetection.isMacOS()) {
            // Hiding and reshowing the window after it has been made full screen makes macOS
            // re-check its screens.
            setVisible(false);
            setVisible(true);
        }

        initTarget();
    }

    /**
     * Tears calibration down in a fixed order: device exit, cursor, full-screen release, dispose,
     * owner frame, then device reset. It is reached from Escape and from paint once currentPoint
     * passes the last target, and a second call skips dispose because of the isDisplayable check.
     */
    public void exitCalibration() {
        if (currentDevice != null) {
            currentDevice.exitCalibration();
        } else {
            logger.config(String.format("exitCalibration(): Cannot call device.exitCalibration() if device is Null."));
        }

        // Restores the cursor saved in the constructor.
        this.setCursor(cursor);

        if (selectedGD != null) {
            // Releases full-screen mode before dispose, so the screen is handed back even though
            // the window goes away.
            selectedGD.setFullScreenWindow(null);
        } else {
            logger.config(String.format("exitCalibration(): Cannot call selectedGD.setFullScreenWindow(null) if selectedGD is Null."));
        }
        if (this.isDisplayable()) {
            this.dispose();
        }
        if (frameOwner != null) {
            frameOwner.validate();
            // Brings back the owner frame that the worker's finished step hid when calibration
            // began.
            frameOwner.setVisible(true);
        } else {
            logger.config(String.format("exitCalibration(): DM Form owner is Null, cannot set visible."));
        }
        // Runs last, after the UI is restored; its work is handed to a worker.
        resetActiveDevice();
    }

    /**
     * Undoes what initializeCalibration set: it switches the device IO back to mouse mode and
     * stops ignoring device input. It also saves the device list, so any calibration result the
     * device holds is persisted. Unlike the start-up worker, it checks currentDevice for null.
     */
    private void resetActiveDevice() {
        new SwingWorker() {

            @Override
            public Object construct() {
                if (currentDevice != null && currentDevice.getDeviceIO() instanceof IPointerDeviceIO) {
                    ((IPointerDeviceIO) currentDevice.getDeviceIO()).activateMouseMode(false);
                }
                InputDeviceListModel.getInstance().ignoreAllDeviceInput(false);
                InputDeviceListModel.getInstance().saveDevices();
                return null;
            }
        }.start();
    }

// ********************************************************************
//          ICalibrateListener IMPLEMENTATION
// ********************************************************************
    public void nextPoint() {
        // Has no upper bound; the check is in paint, where the value 9 reached after the center
        // target leads to exitCalibration.
        currentPoint++;
        this.repaint();
    }

    /**
     * Goes back to the upper-left target without leaving full screen.
     */
    public void resetCalibration() {
        currentPoint = 0;
        repaint();
    }

    /**
     * Returns the chosen screen's size rather than the frame's own bounds; paint and clear size
     * everything from it.
     */
    @Override
    public Dimension getSize() {
        return screenSize;
    }

// ********************************************************************
//          PAINT ROUTINE
// ********************************************************************
    @Override
    public void paint(Graphics graphics) {
        // Only on macOS is the standard frame painting run first; on other systems this method
        // draws everything itself.
        if (OSdetection.isMacOS()) {
            super.paint(graphics);
        }
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHints(renderHints);
        Dimension size = this.getSize();
        int xText = 20;
        int yText = (int) size.getHeight() / 2 + CALIBRATION_TEXT_OFFSET1;

        // Clear background
        clear(g2);

        g2.setFont(CALIBRACTION_FONT);
        // Devices reporting isTouchboard, isTouchboard2 or isTouchPanel get the two NO_PEN message
        // lines. All other devices get three lines, including the RESET_MESSAGE line.
        if (!(currentDevice.getDeviceType().isTouchboard() || currentDevice.getDeviceType().isTouchboard2()
                || currentDevice.getDeviceType().isTouchPanel())) {
            g2.drawString(res.getString("CAL_MESSAGE"), xText, yText - (2 * CALIBRATION_TEXT_OFFSET1));
            g2.drawString(res.getString("ABORT_MESSAGE"), xText, yText);
            g2.drawString(res.getString("RESET_MESSAGE"), xText, yText + CALIBRATION_TEXT_OFFSET1 * 2 / 3);
        } else {
            g2.drawString(res.getString("CAL_MESSAGE_NO_PEN"), xText, yText - (2 * CALIBRATION_TEXT_OFFSET1));
            g2.drawString(res.getString("ABORT_MESSAGE_NO_PEN"), xText, yText);
        }

        // Outer targets sit 10% of the screen size in from each edge, truncated to int. On
        // 1920x1080, xOffset is 192 and yOffset is 108, so upper-left is at (192, 108) and
        // lower-right at (1728, 972).
        int xOffset = (int) (screenSize.width * CALIBRATION_OFFSET_PERCENTAGE);
        int yOffset = (int) (screenSize.height * CALIBRATION_OFFSET_PERCENTAGE);

        // Each case places the five shapes around one target center and then draws them. x is
        // xOffset, centerPoint.x or width minus xOffset, and y is yOffset, centerPoint.y or height
        // minus yOffset.
        switch (currentPoint) {
            case CAL_9PT_UPPERLEFT: // UPPER LEFT
                crossHairLine1.setLine(xOffset - CROSSHAIR_LINE_LENGTH, yOffset, xOffset + CROSSHAIR_LINE_LENGTH, yOffset);
                crossHairLine2.setLine(xOffset, yOffset - CROSSHAIR_LINE_LENGTH, xOffset, yOffset + CROSSHAIR_LINE_LENGTH);
                outerRing.setFrame(xOffset - OUTER_RING_RADIUS, yOffset - OUTER_RING_RADIUS, OUTER_RING_DIAMETER, OUTER_RING_DIAMETER);
                middleRing.setFrame(xOffset - MIDDLE_RING_RADIUS, yOffset - MIDDLE_RING_RADIUS, MIDDLE_RING_DIAMETER, MIDDLE_RING_DIAMETER);
                innerRing.setFrame(xOffset - INNER_RING_RADIUS, yOffset - INNER_RING_RADIUS, INNER_RING_DIAMETER, INNER_RING_DIAMETER);
                this.drawTarget(g2);
                break;

            case CAL_9PT_UPPERMIDDLE: // UPPER MIDDLE
                crossHairLine1.setLine(centerPoint.x - CROSSHAIR_LINE_LENGTH, yOffset, centerPoint.x + CROSSHAIR_LINE_LENGTH, yOffset);
                crossHairLine2.setLine(centerPoint.x, yOffset - CROSSHAIR_LINE_LENGTH, centerPoint.x, yOffset + CROSSHAIR_LINE_LENGTH);
                outerRing.setFrame(centerPoint.x - OUTER_RING_RADIUS, yOffset - OUTER_RING_RADIUS, OUTER_RING_DIAMETER, OUTER_RING_DIAMETER);
                middleRing.setFrame(centerPoint.x - MIDDLE_RING_RADIUS, yOffset - MIDDLE_RING_RADIUS, MIDDLE_RING_DIAMETER, MIDDLE_RING_DIAMETER);
                innerRing.setFrame(centerPoint.x - INNER_RING_RADIUS, yOffset - INNER_RING_RADIUS, INNER_RING_DIAMETER, INNER_RING_DIAMETER);
                this.drawTarget(g2);
                break;

            case CAL_9PT_UPPERRIGHT: // UPPER RIGHT
                crossHairLine1.setLine(screenSize.getWidth() - xOffset - CROSSHAIR_LINE_LENGTH, yOffset, screenSize.getWidth() - xOffset + CROSSHAIR_LINE_LENGTH, yOffset);
                crossHairLine2.setLine(screenSize.getWidth() - xOffset, yOffset - CROSSHAIR_LINE_LENGTH, screenSize.getWidth() - xOffset, yOffset + CROSSHAIR_LINE_LENGTH);
                outerRing.setFrame(screenSize.getWidth() - xOffset - OUTER_RING_RADIUS, yOffset - OUTER_RING_RADIUS, OUTER_RING_DIAMETER, OUTER_RING_DIAMETER);
                middleRing.setFrame(screenSize.getWidth() - xOffset - MIDDLE_RING_RADIUS, yOffset - MIDDLE_RING_RADIUS, MIDDLE_RING_DIAMETER, MIDDLE_RING_DIAMETER);
                innerRing.setFrame(screenSize.getWidth() - xOffset - INNER_RING_RADIUS, yOffset - INNER_RING_RADIUS, INNER_RING_DIAMETER, INNER_RING_DIAMETER);
                this.drawTarget(g2);
                break;

            case CAL_9PT_RIGHTMIDDLE: // RIGHT MIDDLE
                crossHairLine1.setLine(screenSize.getWidth() - xOffset - CROSSHAIR_LINE_LENGTH, centerPoint.y, screenSize.getWidth() - xOffset + CROSSHAIR_LINE_LENGTH, centerPoint.y);
                crossHairLine2.setLine(screenSize.getWidth() - xOffset, centerPoint.y - CROSSHAIR_LINE_LENGTH, screenSize.getWidth() - xOffset, centerPoint.y + CROSSHAIR_LINE_LENGTH);
                outerRing.setFrame(screenSize.getWidth() - xOffset - OUTER_RING_RADIUS, centerPoint.y - OUTER_RING_RADIUS, OUTER_RING_DIAMETER, OUTER_RING_DIAMETER);
                middleRing.setFrame(screenSize.getWidth() - xOffset - MIDDLE_RING_RADIUS, centerPoint.y - MIDDLE_RING_RADIUS, MIDDLE_RING_DIAMETER, MIDDLE_RING_DIAMETER);
                innerRing.setFrame(screenSize.getWidth() - xOffset - INNER_RING_RADIUS, centerPoint.y - INNER_RING_RADIUS, INNER_RING_DIAMETER, INNER_RING_DIAMETER);
                this.drawTarget(g2);
                break;

            case CAL_9PT_LOWERRIGHT: // LOWER RIGHT
                crossHairLine1.setLine(screenSize.getWidth() - xOffset - CROSSHAIR_LINE_LENGTH, screenSize.getHeight() - yOffset, screenSize.getWidth() - xOffset + CROSSHAIR_LINE_LENGTH, screenSize.getHeight() - yOffset);
                crossHairLine2.setLine(screenSize.getWidth() - xOffset, screenSize.getHeight() - yOffset - CROSSHAIR_LINE_LENGTH, screenSize.getWidth() - xOffset, screenSize.getHeight() - yOffset + CROSSHAIR_LINE_LENGTH);
                outerRing.setFrame(screenSize.getWidth() - xOffset - OUTER_RING_RADIUS, screenSize.getHeight() - yOffset - OUTER_RING_RADIUS, OUTER_RING_DIAMETER, OUTER_RING_DIAMETER);
                middleRing.setFrame(screenSize.getWidth() - xOffset - MIDDLE_RING_RADIUS, screenSize.getHeight() - yOffset - MIDDLE_RING_RADIUS, MIDDLE_RING_DIAMETER, MIDDLE_RING_DIAMETER);
                innerRing.setFrame(screenSize.getWidth() - xOffset - INNER_RING_RADIUS, screenSize.getHeight() - yOffset - INNER_RING_RADIUS, INNER_RING_DIAMETER, INNER_RING_DIAMETER);
                this.drawTarget(g2);
                break;

            case CAL_9PT_LOWERMIDDLE: // LOWER MIDDLE
                crossHairLine1.setLine(centerPoint.x - CROSSHAIR_LINE_LENGTH, screenSize.getHeight() - yOffset, centerPoint.x + CROSSHAIR_LINE_LENGTH, screenSize.getHeight() - yOffset);
                crossHairLine2.setLine(centerPoint.x, screenSize.getHeight() - yOffset - CROSSHAIR_LINE_LENGTH, centerPoint.x, screenSize.getHeight() - yOffset + CROSSHAIR_LINE_LENGTH);
                outerRing.setFrame(centerPoint.x - OUTER_RING_RADIUS, screenSize.getHeight() - yOffset - OUTER_RING_RADIUS, OUTER_RING_DIAMETER, OUTER_RING_DIAMETER);
                middleRing.setFrame(centerPoint.x - MIDDLE_RING_RADIUS, screenSize.getHeight() - yOffset - MIDDLE_RING_RADIUS, MIDDLE_RING_DIAMETER, MIDDLE_RING_DIAMETER);
                innerRing.setFrame(centerPoint.x - INNER_RING_RADIUS, screenSize.getHeight() - yOffset - INNER_RING_RADIUS, INNER_RING_DIAMETER, INNER_RING_DIAMETER);
                this.drawTarget(g2);
                break;

            case CAL_9PT_LOWERLEFT: // LOWER LEFT
                crossHairLine1.setLine(xOffset - CROSSHAIR_LINE_LENGTH, screenSize.getHeight() - yOffset, xOffset + CROSSHAIR_LINE_LENGTH, screenSize.getHeight() - yOffset);
                crossHairLine2.setLine(xOffset, screenSize.getHeight() - yOffset - CROSSHAIR_LINE_LENGTH, xOffset, screenSize.getHeight() - yOffset + CROSSHAIR_LINE_LENGTH);
                outerRing.setFrame(xOffset - OUTER_RING_RADIUS, screenSize.getHeight() - yOffset - OUTER_RING_RADIUS, OUTER_RING_DIAMETER, OUTER_RING_DIAMETER);
                middleRing.setFrame(xOffset - MIDDLE_RING_RADIUS, screenSize.getHeight() - yOffset - MIDDLE_RING_RADIUS, MIDDLE_RING_DIAMETER, MIDDLE_RING_DIAMETER);
                innerRing.setFrame(xOffset - INNER_RING_RADIUS, screenSize.getHeight() - yOffset - INNER_RING_RADIUS, INNER_RING_DIAMETER, INNER_RING_DIAMETER);
                this.drawTarget(g2);
                break;

            case CAL_9PT_LEFTMIDDLE: // LEFT MIDDLE
                crossHairLine1.setLine(xOffset - CROSSHAIR_LINE_LENGTH, centerPoint.y, xOffset + CROSSHAIR_LINE_LENGTH, centerPoint.y);
                crossHairLine2.setLine(xOffset, centerPoint.y - CROSSHAIR_LINE_LENGTH, xOffset, centerPoint.y + CROSSHAIR_LINE_LENGTH);
                outerRing.setFrame(xOffset - OUTER_RING_RADIUS, centerPoint.y - OUTER_RING_RADIUS, OUTER_RING_DIAMETER, OUTER_RING_DIAMETER);
                middleRing.setFrame(xOffset - MIDDLE_RING_RADIUS, centerPoint.y - MIDDLE_RING_RADIUS, MIDDLE_RING_DIAMETER, MIDDLE_RING_DIAMETER);
                innerRing.setFrame(xOffset - INNER_RING_RADIUS, centerPoint.y - INNER_RING_RADIUS, INNER_RING_DIAMETER, INNER_RING_DIAMETER);
                this.drawTarget(g2);
                break;

            case CAL_9PT_CENTER: // MIDDLE
                crossHairLine1.setLine(centerPoint.x - CROSSHAIR_LINE_LENGTH, centerPoint.y, centerPoint.x + CROSSHAIR_LINE_LENGTH, centerPoint.y);
                crossHairLine2.setLine(centerPoint.x, centerPoint.y - CROSSHAIR_LINE_LENGTH, centerPoint.x, centerPoint.y + CROSSHAIR_LINE_LENGTH);
                outerRing.setFrame(centerPoint.x - OUTER_RING_RADIUS, centerPoint.y - OUTER_RING_RADIUS, OUTER_RING_DIAMETER, OUTER_RING_DIAMETER);
                middleRing.setFrame(centerPoint.x - MIDDLE_RING_RADIUS, centerPoint.y - MIDDLE_RING_RADIUS, MIDDLE_RING_DIAMETER, MIDDLE_RING_DIAMETER);
                innerRing.setFrame(centerPoint.x - INNER_RING_RADIUS, centerPoint.y - INNER_RING_RADIUS, INNER_RING_DIAMETER, INNER_RING_DIAMETER);
                this.drawTarget(g2);
                break;

            // Any index outside 0 to 8 ends calibration instead of drawing a target; return skips
            // any further drawing.
            default:        // EXIT CALIBRATION
                this.exitCalibration();
                return;
        }
    }

    /**
     * Draws black ring outlines, then fills from the largest ring to the smallest. Each fill
     * covers the middle of the previous one, which leaves red, white and red bands. The white
     * crosshair goes on last so it stays on top.
     */
    private void drawTarget(Graphics2D g2) {
        Color color;
        g2.setPaint(Color.BLACK);
        g2.draw(outerRing);
        g2.draw(middleRing);
        g2.draw(innerRing);

        color = Color.RED;
        g2.setPaint(color);
        g2.fill(outerRing);

        color = Color.WHITE;
        g2.setPaint(color);
        g2.fill(middleRing);

        color = Color.RED;
        g2.setPaint(color);
        g2.fill(innerRing);

        color = Color.WHITE;
        g2.setPaint(color);
        g2.draw(crossHairLine1);
        g2.draw(crossHairLine2);
    }

    /**
     * Fills the screen-sized area with the graphics context's background colour, starting at the
     * device configuration's origin. It then strokes and fills outerRing, still at the previous
     * target, with the same colour and a 3-pixel stroke, which covers that target's edge. On the
     * first paint outerRing is empty, so that step draws nothing. The paint and a 1-pixel stroke
     * are reset afterwards for the text and targets.
     */
    private void clear(Graphics2D g2) {
        g2.setPaint(g2.getBackground());
        g2.fillRect(g2.getDeviceConfiguration().getBounds().x,
                g2.getDeviceConfiguration().getBounds().y,
                this.getSize().width, this.getSize().height);
        g2.setStroke(new BasicStroke(3));
        g2.draw(outerRing);
        g2.fill(outerRing);
        g2.setPaint(Color.WHITE);
        g2.setStroke(new BasicStroke());
    }

    // Escape aborts the calibration
    private class KeyHandler extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent event) {
            // Keys other than Escape are ignored, so from the keyboard a user can only abort.
            if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                exitCalibration();
            }
        }
    }
}
