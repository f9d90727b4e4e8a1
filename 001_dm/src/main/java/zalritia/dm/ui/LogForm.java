/*
 * A Swing window that shows log output in a read-only text area and lets the user start or stop
 * logging and choose a warning, info or all level. Constructing a form closes the one recorded in
 * the static originalLogForm, so only the newest stays open. The constructor builds the widgets,
 * applies icons, font and localized text, hands the text area to TextAreaHandler, then restores
 * saved preferences. Level changes are applied to the root logger's handlers and written back
 * through StoredPreferencesManager, and locale events re-apply font and text.
 */
package zalritia.dm.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.ui.events.LocaleEvent;
import zalritia.dm.ui.events.LocaleListener;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LogForm extends JFrame 
implements LocaleListener {

	
	/**
	 * Most recently constructed form, or null once it has been closed through thisWindowClosing.
	 */
	private static LogForm originalLogForm = null;
	/**
	 * Level last passed to setLogLevel; static, so it is shared by every instance and saved as its
	 * int value.
	 */
	private static Level logLevel = Level.INFO;
	/**
	 * Maximum number of characters the text area document keeps before LengthLimitedDocument trims
	 * its oldest text.
	 */
	private static int UI_LOGGING_LIMIT = 1024000;
	
	/** Creates new form LogForm */
	public LogForm() {
	    
		// The previous form is closed first so it removes its locale listener and is disposed
		// before this one takes the static slot.
		if (originalLogForm != null) {
			originalLogForm.thisWindowClosing();
		}
		originalLogForm = this;
		
        initComponents();
        initMyComponents();
        // Must run after the components exist, because it selects radio buttons and enables or
        // disables the toolbar buttons.
        restorePreferences();
	}

	private void initMyComponents() {
		
		setIcons();
		setFont();
		setText();
        LocaleManager.addLocaleListener(this);
        
        initLoggerHandler(loggingTextArea);

        addListeners();
        validate();
        pack();
        // The size is set after pack, so it replaces the packed size: a 1920x1080 screen gives
        // 480x270 on Windows and 640x360 elsewhere.
        Dimension scrSize = Utilities.getScreenDimension();
        if (OSdetection.isWindowsOS()) {
          	this.setSize((int)scrSize.getWidth()/4, (int)scrSize.getHeight()/4);
        } else {
        	this.setSize((int)scrSize.getWidth()/3, (int)scrSize.getHeight()/3);
        }
	}
   
	private void setIcons() {
		this.setIconImage(IconFactory.getImage("ttech_16.png"));
		startLoggingButton.setIcon(IconFactory.getIcon("log-24x24.png"));
		stopLoggingButton.setIcon(IconFactory.getIcon("log-closed-24x24.png"));
		clearLogButton.setIcon(IconFactory.getIcon("eraser-24x24-Aqua.png"));
	}

	private void initLoggerHandler(JTextArea loggingArea) {
        // add a handler for the specified target and remove any existing ones
        TextAreaHandler.setTextArea(loggingArea);

        // Limit the length of the Text Area Document so the UI doesn't become
        // too sluggish when the log grows too long.
        loggingArea.setDocument(new LengthLimitedDocument(UI_LOGGING_LIMIT));
	}

	/**
	 * See LocaleListener.localeChanged
	 * @param le the locale event
	 */
	public void localeChanged(LocaleEvent le) {
		setFont();
		setText();
	}

	private void setFont() {
		FontUIResource fontResource;
        // The font is derived from the warning button's current size and style and then applied to
        // all three radio buttons so they match.
        fontResource = DmResourceBundle.getLocaleBasedFontUIResource(warningLevelRadioButton.getFont().getSize(), warningLevelRadioButton.getFont().getStyle());
        warningLevelRadioButton.setFont(fontResource);
        allLevelRadioButton.setFont(fontResource);
        infoLevelRadioButton.setFont(fontResource);
 	}

	private void setText() {

		this.setTitle(DmResourceBundle.getString("LOGGING_WINDOW_TITLE_RV2"));
		warningLevelRadioButton.setText(DmResourceBundle.getString("WARNING"));
		warningLevelRadioButton.setToolTipText(DmResourceBundle.getString("LOG_LEVEL_WARNING_TOOLTIP"));
		allLevelRadioButton.setText(DmResourceBundle.getString("DEBUG"));
		allLevelRadioButton.setToolTipText(DmResourceBundle.getString("LOG_LEVEL_DEBUG_TOOLTIP"));
		startLoggingButton.setToolTipText(DmResourceBundle.getString("START_LOG_LABEL"));
		stopLoggingButton.setToolTipText(DmResourceBundle.getString("STOP_LOG_LABEL"));
		clearLogButton.setToolTipText(DmResourceBundle.getString("CLEAR_LOG_LABEL"));
		infoLevelRadioButton.setText(DmResourceBundle.getString("INFO"));
		infoLevelRadioButton.setToolTipText(DmResourceBundle.getString("LOG_LEVEL_INFO_TOOLTIP"));
	}

	private class CloseAction extends AbstractAction {
		public void actionPerformed(ActionEvent ae) {
			 thisWindowClosing();
		}		
	}

	private void addListeners() {
		CloseAction closeAction = new CloseAction();
		
		// Escape is mapped through the root pane's action map to CloseAction, which runs the same
		// close path as the window's close box.
		this.getRootPane().getActionMap().put("CloseAction", closeAction);
		
		// put the "Esc" key accelerator on for easy form closing
		this.getRootPane().getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "CloseAction");
	}
	
	/**
	 * Shared by Escape and the close box; clearing the static reference keeps the next constructor
	 * from closing an already disposed form.
	 */
	private void thisWindowClosing() {
        LocaleManager.removeLocaleListener(this);
		originalLogForm = null;
		dispose();
	}

	private void clearLogButtonActionPerformed() {
		loggingTextArea.setText("");
	}

	/**
	 * Enables stop and the level buttons, then reapplies the selected level through its handler,
	 * which also saves preferences; with no button selected the info handler is used.
	 */
	private void startLoggingButtonActionPerformed() {
		startLoggingButton.setEnabled(false);
		stopLoggingButton.setEnabled(true);
		warningLevelRadioButton.setEnabled(true);
		allLevelRadioButton.setEnabled(true);
		infoLevelRadioButton.setEnabled(true);
		
		if (warningLevelRadioButton.isSelected()) {
			warningLevelRadioButtonActionPerformed();
		} else if (allLevelRadioButton.isSelected()) {
			allLevelRadioButtonActionPerformed();
		} else {
			infoLevelRadioButtonActionPerformed();
		}	 
	}
	
	/**
	 * Disables every control except start and sets level OFF on the root handlers; unlike the
	 * level handlers, this path does not save preferences itself.
	 */
	private void stopLoggingButtonActionPerformed() {
		startLoggingButton.setEnabled(true);
		stopLoggingButton.setEnabled(false);
		warningLevelRadioButton.setEnabled(false);
		
		// turn logging off
		allLevelRadioButton.setEnabled(false);
		infoLevelRadioButton.setEnabled(false);
		setLogLevel(Level.OFF);
	}
	
	private void warningLevelRadioButtonActionPerformed() {
		setLogLevel(Level.WARNING);
		savePreferences();
	}
	
	private void infoLevelRadioButtonActionPerformed() {
		setLogLevel(Level.INFO);
		savePreferences();
	}
	
	private void allLevelRadioButtonActionPerformed() {
		setLogLevel(Level.ALL);
		savePreferences();
	}
	
	/**
	 * The level is set on each root logger handler rather than on the logger, so handlers drop
	 * records below it. The closing warning passes at WARNING, INFO and ALL but is dropped when
	 * the level is OFF.
	 */
	public static void setLogLevel(Level currentLogLevel) {
		logLevel = currentLogLevel;
		Logger rootLogger = Logger.getLogger("");
		Handler rootHandlers[];
		rootHandlers = rootLogger.getHandlers();
		for (Handler handler : rootHandlers) {
			handler.setLevel(currentLogLevel);
		}
		
		Logger.getLogger("").warning("Log Level Changed: " + currentLogLevel);
	}
	
	/**
	 * The logging flag is stored as "start button disabled", meaning logging is active; the level
	 * is stored as its int, for example WARNING as 900.
	 */
	private void savePreferences() {
		StoredPreferences currentPreferences = StoredPreferencesManager.getPreferences();
        currentPreferences.setLog(!startLoggingButton.isEnabled());
        currentPreferences.setLogLevel(logLevel.intValue());
        StoredPreferencesManager.savePreferences(currentPreferences);		
	}
	
	/**
	 * The stored int is mapped back to a Level by Utilities.getLogLevel. ALL is matched on the raw
	 * stored int, WARNING on the mapped level, and any other value selects the info button.
	 */
	private void restorePreferences() {
		StoredPreferences currentPreferences = StoredPreferencesManager.getPreferences();
		logLevel = Utilities.getLogLevel(currentPreferences.getLogLevel());
		if (currentPreferences.getLogLevel() == Level.ALL.intValue()) {
			allLevelRadioButton.setSelected(true);
		} else if (logLevel.intValue() == Level.WARNING.intValue()) {
			warningLevelRadioButton.setSelected(true);
		} else {
			infoLevelRadioButton.setSelected(true);
		}	 
		// The level is applied before start or stop is replayed; the start path reapplies it and
		// saves preferences again, while the stop path overrides it with OFF.
		setLogLevel(logLevel);
		if (currentPreferences.isLog()) {
			startLoggingButtonActionPerformed();
		} else {
			stopLoggingButtonActionPerformed();
		}

	}
	
	public Container getContainer() {
		return getContentPane();
	}
	
    /**
     * Document that caps its length by dropping text from the front after each insert.
     */
    private class LengthLimitedDocument extends PlainDocument {
    	private int limit;
    	public LengthLimitedDocument(int newLimit) {
    		limit = newLimit;
    	}
    	/**
    	 * After inserting, if the length exceeds the limit one block of limit/20 characters is
    	 * removed from the start; with 1024000 that is the oldest 51200. A single insert longer
    	 * than that block can leave the length above the limit.
    	 */
    	public void insertString(int offset, String insert, AttributeSet a) throws BadLocationException {
    		super.insertString(offset, insert, a);
    		if (getLength() > limit) {
    			remove(0, limit/20);
    		} 
    	}
    }

	/**
	 * Content pane has five columns with the middle one growing; row one holds the toolbar and
	 * level panel, row three the scrolling text area, which fills the remaining height.
	 */
	private void initComponents() {

		JPanel jPanel1 = new JPanel();
		JToolBar jToolBar1 = new JToolBar();
		startLoggingButton = new JButton();
		stopLoggingButton = new JButton();
		clearLogButton = new JButton();
		warningLevelRadioButton = new JRadioButton();
		infoLevelRadioButton = new JRadioButton();
		allLevelRadioButton = new JRadioButton();
		JScrollPane jScrollPane1 = new JScrollPane();
		loggingTextArea = new JTextArea();

		CellConstraints cc = new CellConstraints();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing();
			}
		});

		Container contentPane = getContentPane();
		contentPane.setLayout(new FormLayout(
			"4dlu, $lcgap, default:grow, $lcgap, 4dlu",
			"default, $lgap, fill:default:grow, $lgap, 4dlu"));

		jPanel1.setLayout(new FormLayout(
			"default, left:20dlu, 3*(default, $lcgap), default",
			"default"));

		jToolBar1.setRollover(true);
		jToolBar1.setFloatable(false);
		// Start and stop both begin disabled; restorePreferences later enables exactly one of
		// them.
		startLoggingButton.setEnabled(false);

		startLoggingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startLoggingButtonActionPerformed();
			}
		});

		jToolBar1.add(startLoggingButton);

		stopLoggingButton.setEnabled(false);
		stopLoggingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopLoggingButtonActionPerformed();
			}
		});

		jToolBar1.add(stopLoggingButton);

		clearLogButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearLogButtonActionPerformed();
			}
		});

		jToolBar1.add(clearLogButton);

		jPanel1.add(jToolBar1, cc.xy(1, 1));

		warningLevelRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				warningLevelRadioButtonActionPerformed();
			}
		});

		jPanel1.add(warningLevelRadioButton, cc.xy(3, 1));

		infoLevelRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				infoLevelRadioButtonActionPerformed();
			}
		});

		jPanel1.add(infoLevelRadioButton, cc.xy(5, 1));

		allLevelRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				allLevelRadioButtonActionPerformed();
			}
		});

		jPanel1.add(allLevelRadioButton, cc.xy(7, 1));

		contentPane.add(jPanel1, cc.xy(3, 1));

		// The area is not editable, so users cannot type into the log; disabled text is drawn
		// black.
		loggingTextArea.setDisabledTextColor(Color.black);
		loggingTextArea.setEditable(false);
		jScrollPane1.setViewportView(loggingTextArea);

		contentPane.add(jScrollPane1, cc.xy(3, 3));

		pack();
		this.setLocationRelativeTo(getOwner());

		// Create a button group for the radio buttons.
		ButtonGroup group1 = new ButtonGroup();
		group1.add(warningLevelRadioButton);
		group1.add(infoLevelRadioButton);
		group1.add(allLevelRadioButton);		
	}

	// Variables declaration - do not modify
	private JButton startLoggingButton;
	private JButton stopLoggingButton;
	private JButton clearLogButton;
	private JRadioButton warningLevelRadioButton;
	private JRadioButton infoLevelRadioButton;
	private JRadioButton allLevelRadioButton;
	private JTextArea loggingTextArea;
	// End of variables declaration
	
}
