/*
 * Swing panel for editing which command each soft key runs, working on a SoftKeyTableModel built
 * from the ICommandMap given to the constructor. Five toggle buttons pick the action type, and
 * each one puts either the combo-box editor or the path editor into grid cell (2, 9). A combo
 * choice, a typed path or a file picked in the chooser is written as a command into the selected
 * table row. Picking a row clicks the matching type button, so the editor follows the row. Edits
 * stay in the table model until saveProperties commits them.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.devices.ApplicationCommand;
import zalritia.dm.devices.ApplicationPathCommand;
import zalritia.dm.devices.DeviceCommandAdapter;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.MouseCommand;
import zalritia.dm.devices.UrlPathCommand;
import zalritia.dm.devices.WorkspaceCommand;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.renderers.MyComboBoxRenderer;
import zalritia.dm.ui.renderers.MyTableCellRenderer;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class SoftKeysPanel extends DevicePropertiesBasePanel {
	private Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);
    /**
     * Each instance of this panel has its own combo models, so their selected item is not shared
     * between panels.
     */
    private final ComboBoxModel workspaceComboBoxModel = new DefaultComboBoxModel(
            WorkspaceCommand.getSupportedCommands());
    private final ComboBoxModel applicationComboBoxModel = new DefaultComboBoxModel(
            ApplicationCommand.getCommands());
    private final ComboBoxModel mouseComboBoxModel = new DefaultComboBoxModel(
            MouseCommand.getCommands());

    /**
     * Source of the soft key commands; updateActionTable wraps it in a new SoftKeyTableModel, and
     * edits go to that model, not to this field.
     */
    ICommandMap commandMap;

    /**
     * The order matters: initComponents creates the buttons that setIcons and setTooltips use, and
     * initMyComponents clicks a button and installs the table model, which needs all widgets to
     * exist.
     */
    public SoftKeysPanel(ICommandMap softKeysCommandMap) {
        this.commandMap = softKeysCommandMap;
        initComponents();
        setIcons();
        setTooltips();
        initMyComponents();
    }

    private void setIcons() {
        workspaceToolsButton.setIcon(IconFactory
                .getIcon("workspace_icon_24z24.png"));
        applicationButton.setIcon(IconFactory.getIcon("ttech_24.png"));
        applicationPathButton.setIcon(IconFactory.getIcon("open-24x24.png"));
        urlButton.setIcon(IconFactory.getIcon("url-24x24.png"));
        pathButton.setIcon(IconFactory.getIcon("search-22x22.png"));
        mouseButton.setIcon(IconFactory.getIcon("penBlack.png"));
    }

    private void setTooltips() {
        workspaceToolsButton.setToolTipText(DmResourceBundle
                .getString("ACTION_TYPE_WORKSPACE_R2"));
        applicationButton.setToolTipText(DmResourceBundle
                .getString("ACTION_TYPE_APPLICATION_PREDEFINED"));
        applicationPathButton.setToolTipText(DmResourceBundle
                .getString("ACTION_TYPE_APPLICATION"));
        urlButton.setToolTipText(DmResourceBundle.getString("ACTION_TYPE_URL"));
        pathButton
                .setToolTipText(DmResourceBundle.getString("BROWSE") + "...");
        mouseButton.setToolTipText(DmResourceBundle.getString("MOUSE_EVENTS"));
    }

    private void initMyComponents() {
        // Clicked before the soft key model is installed, so the workspace combo editor fills row
        // 9 from the start; getSelectedTableCommand returns null here because the table still has
        // its default model, and the combo selection is left alone.
        workspaceToolsButton.doClick();
        actionComboBox.setRenderer(new MyComboBoxRenderer());
        // keep the action type toolbar in sync with the selected soft key
        actionTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Skips the intermediate events of a drag or multi-step selection change,
                        // so the toolbar switches once for the final row.
                        if (!e.getValueIsAdjusting()) {
                            // A null command (no usable model) matches no branch, and the toolbar
                            // keeps its current type.
                            IDeviceCommand command = getSelectedTableCommand();
                            if (command instanceof WorkspaceCommand) {
                                workspaceToolsButton.doClick();
                            } else if (command instanceof ApplicationCommand) {
                                applicationButton.doClick();
                            } else if (command instanceof ApplicationPathCommand) {
                                applicationPathButton.doClick();
                                // Set after the click so the field shows the stored path of this
                                // row even if the click handler cleared it.
                                pathTextField
                                        .setText(command.getActionString());
                            } else if (command instanceof UrlPathCommand) {
                                urlButton.doClick();
                                pathTextField
                                        .setText(command.getActionString());
                            } else if (command instanceof MouseCommand) {
                                mouseButton.doClick();
                            }
                        }
                    }
                });
        // The listener sits on the selection model, which a new table model does not replace, so
        // the setSelectionInterval(0, 0) inside this call already syncs the toolbar to the first
        // soft key.
        updateActionTable();
    }
    
    
    /**
     * Must run after each setModel: JTable rebuilds its columns from a new model, and renderers
     * set on the old columns are lost.
     */
    private void initCellRenderer() {
    	MyTableCellRenderer renderer = new MyTableCellRenderer();
    	
    	// One shared renderer instance serves every column.
    	int cc = actionTable.getColumnModel().getColumnCount();
    	
    	for(int i = 0;i < cc; i++) {
    		actionTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
    	}
    }

    private void updateActionTable() {
        // A fresh model each time, so any uncommitted edits in the previous model are dropped.
        actionTable.setModel(new SoftKeyTableModel(commandMap));
        actionTable.getSelectionModel().setSelectionInterval(0, 0);

        initCellRenderer();
    }

    /**
     * Returns null when the table does not hold a SoftKeyTableModel; with no row selected
     * getSelectedRow gives -1, and what comes back then depends on
     * SoftKeyTableModel.getDeviceCommand.
     */
    private IDeviceCommand getSelectedTableCommand() {
        IDeviceCommand command = null;
        TableModel tableModel = actionTable.getModel();
        if (tableModel instanceof SoftKeyTableModel) {
            SoftKeyTableModel softKeyTableModel = (SoftKeyTableModel) tableModel;
            command = softKeyTableModel.getDeviceCommand(actionTable
                    .getSelectedRow());
        }
        return command;
    }

    /**
     * Shows the selected row's command in the combo. JComboBox ignores an item that is not in its
     * non-editable model, so a workspace command shown with the mouse model leaves the old
     * selection. Selecting fires actionComboBoxActionPerformed, which writes the same command back
     * to the row.
     */
    private void updateActionComboBox() {
        IDeviceCommand command = getSelectedTableCommand();
        if (command != null) {
            actionComboBox.setSelectedItem(command);
        }
    }

    /**
     * The same steps are used for the application and mouse types: set the label, swap in this
     * panel's own combo model, restore the renderer, then replace the path editor with the combo
     * editor. validate and repaint are needed because components are swapped after the panel is on
     * screen.
     */
    private void workspaceToolsButtonActionPerformed() {
        actionLabel.setText(DmResourceBundle
                .getString("ACTION_TYPE_WORKSPACE_R2"));
        actionComboBox.setModel(workspaceComboBoxModel);
        actionComboBox.setRenderer(new MyComboBoxRenderer());
        CellConstraints cc = new CellConstraints();
        // Removing a component that is not a child does nothing, so this is harmless when the
        // combo editor is already shown.
        this.remove(pathPanel);
        // Column 2 is the growing column; in the row spec 10dlu, gap, table, then three
        // gap/default pairs, row 9 is the last default row, just below the label in row 7. Adding
        // a component that is already here moves it, so it is never doubled.
        this.add(comboBoxPanel, cc.xy(2, 9));
        updateActionComboBox();
        this.validate();
        this.repaint();
    }

    private void applicationButtonActionPerformed() {
        actionLabel.setText(DmResourceBundle
                .getString("ACTION_TYPE_APPLICATION_PREDEFINED"));
        actionComboBox.setModel(applicationComboBoxModel);
        actionComboBox.setRenderer(new MyComboBoxRenderer());
        CellConstraints cc = new CellConstraints();
        this.remove(pathPanel);
        this.add(comboBoxPanel, cc.xy(2, 9));
        updateActionComboBox();
        this.validate();
        this.repaint();
    }

    private void mouseButtonActionPerformed() {
        actionLabel.setText(DmResourceBundle.getString("MOUSE_EVENTS"));
        actionComboBox.setModel(mouseComboBoxModel);
        actionComboBox.setRenderer(new MyComboBoxRenderer());
        CellConstraints cc = new CellConstraints();
        this.remove(pathPanel);
        this.add(comboBoxPanel, cc.xy(2, 9));
        updateActionComboBox();
        this.validate();
        this.repaint();
    }

    /**
     * The text is cleared first, so a path left over from another row or type is not shown unless
     * the selected row's own command is an application path. The browse button is shown only for
     * this type.
     */
    private void applicationPathButtonActionPerformed() {
        actionLabel.setText(DmResourceBundle
                .getString("ACTION_TYPE_APPLICATION"));
        pathTextField.setText("");
        CellConstraints cc = new CellConstraints();
        this.remove(comboBoxPanel);
        pathButton.setVisible(true);
        this.add(pathPanel, cc.xy(2, 9));
        IDeviceCommand command = getSelectedTableCommand();
        if (command != null && command instanceof ApplicationPathCommand) {
            pathTextField.setText(command.getActionString());
        }
        this.validate();
        this.repaint();
    }

    /**
     * Opens the chooser in the directory named by the field's text. On approval it writes the
     * absolute path, fires the field's action listeners and then calls the key handler itself,
     * because setText does not fire the key listener that normally stores the command.
     */
    private void pathButtonActionPerformed() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(pathTextField.getText() != null ? new File(
                pathTextField.getText())
                : new File(System.getenv("HOME")));
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            pathTextField.setText(fileChooser.getSelectedFile()
                    .getAbsolutePath());
            pathTextField.postActionEvent();
            pathTextFieldKeyReleased();
        }
    }

    /**
     * Also runs on programmatic selection, not only user picks. It writes the chosen item, cast to
     * IDeviceCommand, into the selected row.
     */
    private void actionComboBoxActionPerformed() {
        TableModel tableModel = actionTable.getModel();
        if (tableModel instanceof SoftKeyTableModel) {
            SoftKeyTableModel softKeyTableModel = (SoftKeyTableModel) tableModel;
            softKeyTableModel.setDeviceCommand(actionTable.getSelectedRow(),
                    (IDeviceCommand) actionComboBox.getSelectedItem());
        }
    }

    /**
     * Builds a new command from the whole field text on every key release. The path editor is
     * shown only for URL or application-path types, so anything other than the URL button means an
     * application path. The model is cast without a check, unlike in the other methods.
     */
    private void pathTextFieldKeyReleased() {
        DeviceCommandAdapter command;
        if (urlButton.isSelected()) {
            command = new UrlPathCommand(pathTextField.getText());
        } else {
            command = new ApplicationPathCommand(pathTextField.getText());
        }
        ((SoftKeyTableModel) actionTable.getModel()).setDeviceCommand(
                actionTable.getSelectedRow(), command);
    }

    /**
     * Edits made in this panel live only in the table model; commitSoftKeyChanges is the single
     * point where they are passed on.
     */
    @Override
    public void saveProperties() {
        TableModel tableModel = actionTable.getModel();
        if (tableModel instanceof SoftKeyTableModel) {
            SoftKeyTableModel softKeyTableModel = (SoftKeyTableModel) tableModel;
            softKeyTableModel.commitSoftKeyChanges();
        }
    }

    /**
     * Same as the application-path handler, except the browse button is hidden, so the file
     * chooser cannot be opened while the URL type is shown.
     */
    private void urlButtonActionPerformed() {
        actionLabel.setText(DmResourceBundle.getString("ACTION_TYPE_URL"));
        pathTextField.setText("");
        CellConstraints cc = new CellConstraints();
        this.remove(comboBoxPanel);
        pathButton.setVisible(false);
        this.add(pathPanel, cc.xy(2, 9));
        IDeviceCommand command = getSelectedTableCommand();
        if (command != null && command instanceof UrlPathCommand) {
            pathTextField.setText(command.getActionString());
        }
        this.validate();
        this.repaint();
    }

    /**
     * Builds the widgets and wires listeners. Neither comboBoxPanel nor pathPanel is added to the
     * panel here; row 9 stays empty until a type button's handler fills it.
     */
    private void initComponents() {
        JScrollPane scrollPane = new JScrollPane();
        actionTable = new JTable();
        JToolBar actionTypeToolBar = new JToolBar();

        workspaceToolsButton = new JToggleButton();
        applicationButton = new JToggleButton();
        applicationPathButton = new JToggleButton();
        urlButton = new JToggleButton();
        mouseButton = new JToggleButton();

        actionLabel = new JLabel();
        comboBoxPanel = new JPanel();
        actionComboBox = new JComboBox();

        pathPanel = new JPanel();
        pathTextField = new JTextField();

        pathButton = new JButton();
        CellConstraints cc = new CellConstraints();

        // ======== this ========
        setLayout(new FormLayout(
                "10dlu, default:grow, $lcgap, 10dlu",
                "10dlu, $lgap, fill:default:grow, 3*($lgap, default), $lgap, 10dlu"));

        // ======== scrollPane ========
        {
            // Preferred size of 200 by 150 pixels; row 3 is fill:default:grow, so the table takes
            // any extra height.
            scrollPane.setPreferredSize(new Dimension(200, 150));

            // ---- actionTable ----
            actionTable.setShowHorizontalLines(false);
            actionTable.setShowVerticalLines(false);
            scrollPane.setViewportView(actionTable);
        }
        // Row 3 is the growing row between the top margin and the first gap.
        add(scrollPane, cc.xy(2, 3));

        // ======== actionTypeToolBar ========
        {
            // A fixed toolbar keeps the type buttons in row 5.
            actionTypeToolBar.setFloatable(false);

            // ---- workspaceToolsButton ----
            workspaceToolsButton
                    .addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            workspaceToolsButtonActionPerformed();
                        }
                    });
            actionTypeToolBar.add(workspaceToolsButton);

            // ---- applicationButton ----
            applicationButton
                    .addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            applicationButtonActionPerformed();
                        }
                    });
            actionTypeToolBar.add(applicationButton);

            // ---- applicationPathButton ----
            applicationPathButton
                    .addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            applicationPathButtonActionPerformed();
                        }
                    });
            actionTypeToolBar.add(applicationPathButton);

            // ---- urlButton ----
            urlButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    urlButtonActionPerformed();
                }
            });
            actionTypeToolBar.add(urlButton);
            
            //---- mouseButton ----
            mouseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    mouseButtonActionPerformed();
                }
            });
            actionTypeToolBar.add(mouseButton);
        }
        add(actionTypeToolBar, cc.xy(2, 5));

        // ---- actionLabel ----
        add(actionLabel, cc.xy(2, 7));

        // ======== comboBoxPanel ========
        {
            // One growing column, so the combo stretches to the panel width.
            comboBoxPanel.setLayout(new FormLayout("default:grow",
                    "fill:default"));

            // ---- actionComboBox ----
            actionComboBox
                    .addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            actionComboBoxActionPerformed();
                        }
                    });
            comboBoxPanel.add(actionComboBox, cc.xy(1, 1));
        }

        // ======== pathPanel ========
        {
            pathPanel.setLayout(new FormLayout(
                    "default:grow, $lcgap, default", "default, $lgap, default"));

            // ---- pathTextField ----
            pathTextField.addKeyListener(new KeyAdapter() {
                // keyReleased is used because by then the field text already includes the typed
                // character.
                @Override
                public void keyReleased(KeyEvent e) {
                    pathTextFieldKeyReleased();
                }
            });
            // The path field takes the growing column 1; the browse button sits in column 3.
            pathPanel.add(pathTextField, cc.xy(1, 1));

            // ---- pathButton ----
            pathButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    pathButtonActionPerformed();
                }
            });
            pathPanel.add(pathButton, cc.xy(3, 1));
        }

        // ---- actionTypeButtons ----
        ButtonGroup actionTypeButtons = new ButtonGroup();
        // The group makes the type buttons mutually exclusive, so one isSelected check on
        // urlButton in pathTextFieldKeyReleased is enough to tell URL from application path.
        actionTypeButtons.add(workspaceToolsButton);
        actionTypeButtons.add(applicationButton);
        actionTypeButtons.add(applicationPathButton);
        actionTypeButtons.add(urlButton);
        actionTypeButtons.add(mouseButton);
    }

    /**
     * Created in initComponents, which the constructor calls first, so every other method can rely
     * on these being set.
     */
    private JTable actionTable;
    private JToggleButton workspaceToolsButton;
    private JToggleButton applicationButton;
    private JToggleButton applicationPathButton;
    private JToggleButton urlButton;
    private JToggleButton mouseButton;

    private JLabel actionLabel;
    private JPanel comboBoxPanel;
    private JComboBox actionComboBox;

    private JPanel pathPanel;
    private JTextField pathTextField;

    private JButton pathButton;
}
