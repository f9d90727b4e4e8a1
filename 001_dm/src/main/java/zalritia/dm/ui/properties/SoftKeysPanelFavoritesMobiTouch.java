/*
 * A Swing properties panel for editing a table of favourite soft-key entries, where a row's
 * command is either an application path or a URL, plus a two-line description. Selecting a table
 * row programmatically clicks the toggle button that matches the command's type. That handler
 * clears the path and description fields and refills them from the selected command. Key releases,
 * and inserts made while the copy/paste popup flag is set, rebuild a command from the fields and
 * store it in the model at the selected row. saveProperties asks the model to commit. Description
 * lines are held to 16 characters by key handlers. When the panel is shown, the first empty row is
 * selected and focused.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.IPointerDevice;
import zalritia.dm.devices.DeviceCommandAdapter;
import zalritia.dm.devices.FavoriteApplicationCommand;
import zalritia.dm.devices.FavoriteURLPathCommand;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.UrlPathCommand;
import zalritia.dm.ui.Utilities;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.renderers.MyTableCellRenderer;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Holds no entry data of its own: the rows live in a SoftkeysFavoritesTableModel built from the
 * command map and device given to the constructor, and the form fields show only the selected row.
 */
public class SoftKeysPanelFavoritesMobiTouch extends DevicePropertiesBasePanel {

	
	/**
	 * Passed, together with device, to the table model in updateActionTable; neither field is read
	 * anywhere else in this class.
	 */
	ICommandMap commandMap = null;
	IPointerDevice device = null;
	/**
	 * Set when a popup trigger occurs and cleared by the next ordinary mouse press. The document
	 * listener acts on inserts only while this is true, so a paste chosen from the menu reaches
	 * the model even though no key is released.
	 */
	private boolean copyPastePopupMenuInUse = false;
	private JTable actionTable;
	private JToggleButton urlButton;
	private JToggleButton applicationPathButton;
	private JLabel descriptionLabel;
	private JPanel descriptionPanel;
	private JTextField descriptionTextFieldLine1;
	private JTextField descriptionTextFieldLine2;
	private JLabel actionLabel;
	private JPanel pathPanel;
	private JTextField pathTextField;
	private JButton pathButton;
	
	/**
	 * The order matters. initComponents creates every field that the later calls dereference.
	 * initMyComponents registers the selection listener before updateActionTable selects row 0, so
	 * the fields for the first row are filled during construction. The popup menus are attached
	 * last, once the text fields exist.
	 */
	public SoftKeysPanelFavoritesMobiTouch (ICommandMap commandMap, IPointerDevice device) {
		this.device = device;
		this.commandMap = commandMap;
		initComponents();
		setFont();
		setIcons();
		setTooltips();
		initMyComponents();
		addCopyPastePopupMenu(descriptionPanel);
		addCopyPastePopupMenu(pathPanel);
	}
	
	/**
	 * Walks the container tree recursively. Each text component gets a mouse listener that shows a
	 * Copy/Paste menu, and each JTextField also gets the insert listener. Other containers are
	 * searched for nested text components.
	 */
	private void addCopyPastePopupMenu(Container container) {
		final Component[] components = container.getComponents();
		
		for (Component component : components) {
			if (component instanceof JTextComponent) {
				// Add DocumentListener if JTextField (because JFormattedTextField is based on the JTextField).
				if (component instanceof JTextField) {
					addDocumentListener((JTextField) component);
				}
				
				component.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseReleased(MouseEvent evt) {
						evaluatePopup(evt);
					}
					
					@Override
					public void mousePressed(MouseEvent evt) {
						evaluatePopup(evt);
					}
					
					private void evaluatePopup(MouseEvent evt) {
						// Both mousePressed and mouseReleased route here because platforms differ
						// on which of the two events reports isPopupTrigger.
						if (evt.isPopupTrigger()) {
							// The flag stays set after the menu is shown so that the document
							// insert caused by choosing Paste is recognised as a menu paste; any
							// later non-trigger press clears it again.
							copyPastePopupMenuInUse = true;
							JTextComponent textComponent = (JTextComponent) evt.getComponent();
							JPopupMenu popupMenu = new JPopupMenu();
							
							// *** "Copy" ***
							JMenuItem copyItem = new JMenuItem(new DefaultEditorKit.CopyAction());
							copyItem.setText(DmResourceBundle.getString("COPY"));
							// Copy is enabled only when the selection is non-empty, meaning start
							// and end differ.
							copyItem.setEnabled(textComponent.getSelectionStart() != textComponent.getSelectionEnd());
							popupMenu.add(copyItem);
							
							// *** "Paste" ***
							JMenuItem pasteItem = new JMenuItem(new DefaultEditorKit.PasteAction());
							pasteItem.setText(DmResourceBundle.getString("PASTE"));
							pasteItem.setEnabled(textComponent.isEditable());
							popupMenu.add(pasteItem);
							
							popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
						}
						else if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
							copyPastePopupMenuInUse = false;
						}
					}
				});
			}
			else if (component instanceof Container) {
				addCopyPastePopupMenu((Container) component);
			}
		}
	}
	
	/**
	 * Handles the situation when a user pastes text into the text component by right-clicking
	 * and selecting "Paste" from the popup menu.
	 * 
	 * @param jTextComponent  The text component
	 */
	private void addDocumentListener(JTextComponent jTextComponent) {
		// Only insertUpdate does anything. Removals and attribute changes never call
		// textFieldTextChanged through this listener.
		jTextComponent.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void changedUpdate(DocumentEvent e) {
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				if (copyPastePopupMenuInUse) {
					textFieldTextChanged();
				}
			}
		});
	}

	/**
	 * Builds a brand-new command from the current field contents and overwrites the selected row
	 * with it. The type is a URL command only when urlButton is selected; otherwise it is an
	 * application command. Both description fields are joined with a newline, for example "Mail"
	 * and "Inbox" become "Mail\nInbox".
	 */
	private void textFieldTextChanged() {
		DeviceCommandAdapter deviceCommand = null;
		if (urlButton.isSelected()) {
			deviceCommand = new FavoriteURLPathCommand(pathTextField.getText(), combineDescriptionLines());
		}
		else {
			deviceCommand = new FavoriteApplicationCommand(pathTextField.getText(), combineDescriptionLines());
		}
		((SoftkeysFavoritesTableModel)actionTable.getModel()).setDeviceCommand(actionTable.getSelectedRow(), deviceCommand);
	}
	
	private void setIcons() {
		applicationPathButton.setIcon(IconFactory.getIcon("open-24x24.png"));
		urlButton.setIcon(IconFactory.getIcon("url-24x24.png"));
		pathButton.setIcon(IconFactory.getIcon("search-22x22.png"));
	}
	
	private void setTooltips() {
		applicationPathButton.setToolTipText(DmResourceBundle.getString("ACTION_TYPE_APPLICATION"));
		urlButton.setToolTipText(DmResourceBundle.getString("ACTION_TYPE_URL"));
		pathButton.setToolTipText(DmResourceBundle.getString("BROWSE") + "...");
		// Replaces the XX placeholder in the tooltip text with 16, the same limit that the key
		// handlers enforce.
		descriptionTextFieldLine1.setToolTipText(DmResourceBundle.getString("FAVORITES_DESCRIPTION_LINE_1_TOOLTIP").replace("XX", String.valueOf(16)));
		descriptionTextFieldLine2.setToolTipText(DmResourceBundle.getString("FAVORITES_DESCRIPTION_LINE_2_TOOLTIP").replace("XX", String.valueOf(16)));
	}
	
	private void initMyComponents() {
		descriptionLabel.setText(DmResourceBundle.getString("NAME_COLUMN_LABEL"));
		actionLabel.setText(DmResourceBundle.getString("ACTION_TYPE_APPLICATION"));
		// Acts only on the final selection event. doClick fires the toggle's action listener even
		// when that toggle is already selected, so the fields are reloaded for the new row. If the
		// command is null or matches neither type, no button is clicked and the fields keep
		// whatever they showed before.
		actionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (! e.getValueIsAdjusting()) {
					IDeviceCommand deviceCommand = getSelectedTableCommand();
					if (deviceCommand instanceof FavoriteApplicationCommand) {
						applicationPathButton.doClick();
					}
					else if (deviceCommand instanceof UrlPathCommand) {
						urlButton.doClick();
					}
				}
			}
		});
		updateActionTable();
	}
	
	private void setFont() {
		// Takes the size and style from descriptionLabel's current font, so the locale-based font
		// keeps the sizes set at component creation.
		FontUIResource defaultFont = DmResourceBundle.getLocaleBasedFontUIResource(descriptionLabel.getFont().getSize(), descriptionLabel.getFont().getStyle());
		descriptionLabel.setFont(defaultFont);
		actionLabel.setFont(defaultFont);
		descriptionTextFieldLine1.setFont(defaultFont);
		descriptionTextFieldLine2.setFont(defaultFont);
		pathTextField.setFont(defaultFont);
		actionTable.setFont(defaultFont);
	}
	
	/**
	 * invoked after the table model has changed
	 * and sets the cell renderer of every column.
	 */
	private void initCellRenderer() {
		MyTableCellRenderer renderer = new MyTableCellRenderer();
		int columnCount = actionTable.getColumnModel().getColumnCount();
		for (int column = 0; column < columnCount; column++) {
			actionTable.getColumnModel().getColumn(column).setCellRenderer(renderer);
		}
	}
	
	private void updateActionTable() {
		// load the properties.
		actionTable.setModel(new SoftkeysFavoritesTableModel(commandMap, device));
		// Selecting row 0 fires the selection listener, which clicks the matching toggle and loads
		// that row into the fields.
		actionTable.getSelectionModel().setSelectionInterval(0, 0);
		initCellRenderer();
	}
	
	/**
	 * returns the selected command
	 * @return the command of the selected row, or null
	 */
	private IDeviceCommand getSelectedTableCommand() {
		IDeviceCommand deviceCommand = null;
		TableModel tableModel = actionTable.getModel();
		if (tableModel instanceof SoftkeysFavoritesTableModel) {
			deviceCommand = ((SoftkeysFavoritesTableModel)tableModel).getDeviceCommand(actionTable.getSelectedRow());
		} 
		return deviceCommand;
	}
	
	/**
	 * Returns the row index of the first available cell
	 * where both the action and the description are empty.
	 * @return  the row index of the first available cell, or -1 if none are available
	 */
	public int getFirstAvailableRowIndex() {
		int firstAvailableRowIndex = -1;
		TableModel tableModel = actionTable.getModel();
		int numRows = actionTable.getRowCount();
		
		if (tableModel instanceof SoftkeysFavoritesTableModel) {
			// The loop asks the model for every existing row only. A null command counts as free.
			for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
				IDeviceCommand deviceCommand = ((SoftkeysFavoritesTableModel)tableModel).getDeviceCommand(rowIndex);
				
				if (deviceCommand == null) {
					firstAvailableRowIndex = rowIndex;
					break;
				}
				else {
					String actionString = deviceCommand.getActionString();
					String shortDescription = deviceCommand.getShortDescription();
					
					if ((actionString == null || actionString.trim().equals("")) &&
						(shortDescription == null || shortDescription.trim().equals(""))) {
						firstAvailableRowIndex = rowIndex;
						break;
					}
				}
			}
		}
		
		return firstAvailableRowIndex;
	}
	
	/**
	 * Clears all fields first, so a row whose command is of the other type shows blank fields. The
	 * browse button is made visible and pathPanel is placed in layout row 13. Adding it again only
	 * moves it, because Container.add removes a component from its previous parent. Fields are
	 * filled only when the selected command is a FavoriteApplicationCommand.
	 */
	private void applicationPathButtonActionPerformed() {
		actionLabel.setText(DmResourceBundle.getString("ACTION_TYPE_APPLICATION"));
		pathTextField.setText("");
		descriptionTextFieldLine1.setText("");
		descriptionTextFieldLine2.setText("");
		
		CellConstraints cc = new CellConstraints();
		pathButton.setVisible(true);
		add(pathPanel, cc.xy(2, 13));

		IDeviceCommand favoritesCommand = getSelectedTableCommand();
		if (favoritesCommand != null && favoritesCommand instanceof FavoriteApplicationCommand ) {
			pathTextField.setText(favoritesCommand.getActionString());
			descriptionTextFieldLine1.setText(extractLine1(favoritesCommand.getShortDescription()));
			descriptionTextFieldLine2.setText(extractLine2(favoritesCommand.getShortDescription()));
		}
		
		// validate is needed because pathPanel may have just been added to this container, and
		// repaint shows the change.
		validate();
		repaint();
	}
	
	/**
	 * Opens the chooser at the directory currently typed in the path field. On approval the chosen
	 * absolute path is written to the field and then stored in the model. Cancelling changes
	 * nothing.
	 */
	private void pathButtonActionPerformed() {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory((pathTextField.getText() != null)	?  
				new File(pathTextField.getText()) 	:
				new File(System.getenv("HOME")));
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			pathTextField.setText(chooser.getSelectedFile().getAbsolutePath());
			/**
			 * We need to do this because pressing button doesn't trigger
			 * pathTextFieldKeyReleased when moving to another row.
			 */
			pathTextField.postActionEvent();
			// setText does not produce a key release, so the model update is triggered directly
			// here.
			pathTextFieldKeyReleased();
		}
	}
	
	private void pathTextFieldKeyReleased() {
		textFieldTextChanged();
	}
	
	/**
	 * Edits made in this panel reach the table model through setDeviceCommand. Making them
	 * permanent is left to the model's commitSoftKeyChanges.
	 */
	public void saveProperties() {
		/* *** Favorites table *** */
		TableModel tableModel = actionTable.getModel();
		if (tableModel instanceof SoftkeysFavoritesTableModel) {
			((SoftkeysFavoritesTableModel)tableModel).commitSoftKeyChanges();
		}
	}
	
	/**
	 * Mirrors the application handler but hides the browse button. It loads fields only for a
	 * FavoriteURLPathCommand.
	 */
	private void urlButtonActionPerformed() {
		actionLabel.setText(DmResourceBundle.getString("ACTION_TYPE_URL"));
		pathTextField.setText("");
		descriptionTextFieldLine1.setText("");
		descriptionTextFieldLine2.setText("");
		
		CellConstraints cc = new CellConstraints();
		pathButton.setVisible(false);
		add(pathPanel, cc.xy(2, 13));
		
		IDeviceCommand favoritesCommand = getSelectedTableCommand();
		if (favoritesCommand != null && favoritesCommand instanceof FavoriteURLPathCommand ) {
			pathTextField.setText(favoritesCommand.getActionString());
			descriptionTextFieldLine1.setText(extractLine1(favoritesCommand.getShortDescription()));
			descriptionTextFieldLine2.setText(extractLine2(favoritesCommand.getShortDescription()));
		}
		
		validate();
		repaint();
	}
	
	/**
	 * Consumes any typed character once the line already holds 16 characters. This also blocks
	 * replacing a selection at that length, because the check uses the whole text length and
	 * ignores the selection.
	 */
	private void descriptionTextFieldKeyTypedLine1(KeyEvent e) {
		if ((descriptionTextFieldLine1.getText().length() >= 16)) {
			Toolkit.getDefaultToolkit().beep();
			e.consume();
		}
	}
	
	
    /**
     * Shared by both description lines. It rewrites the selected row's command on every key
     * release, including keys that change nothing.
     */
    private void descriptionTextFieldKeyReleased(KeyEvent evt) {          
    	textFieldTextChanged();
    }
	
	private void descriptionTextFieldKeyTypedLine2(KeyEvent e) {
		if ((descriptionTextFieldLine2.getText().length() >= 16)) {
			Toolkit.getDefaultToolkit().beep();
			e.consume();
		}
	}
	
	
	/**
	 * Predicts the length after a Ctrl+V or Meta+V paste as current length plus clipboard length
	 * minus selected length. For example, 10 characters with 3 selected and an 8-character
	 * clipboard gives 15, which is allowed; a 10-character clipboard gives 17, so the press is
	 * consumed and the system beeps. The modifiers are compared with ==, so only Ctrl or Meta
	 * pressed alone is recognised.
	 */
	private void descriptionTextFieldKeyPressedLine1(KeyEvent evt) {
		int clipBoardLength = Utilities.getSystemClipboardText().length();
		int modifier = evt.getModifiers();
		int keyCode = evt.getKeyCode();
		
		int selectedTextLength = 0;
		if (descriptionTextFieldLine1.getSelectedText() != null) {
			selectedTextLength = descriptionTextFieldLine1.getSelectedText().length();
		}

		// check if someone tries to paste too much text in the textfield
		// use the event modifiers, because we can't be certain that a consumed keystroke would be recorded by textfield.getText()
		if ((modifier == KeyEvent.CTRL_MASK || modifier == KeyEvent.META_MASK) && 
		    (keyCode == KeyEvent.VK_V) && 
		    (descriptionTextFieldLine1.getText().length() + clipBoardLength - selectedTextLength) > 16) {
			Toolkit.getDefaultToolkit().beep();
			evt.consume();
		} 
	}
	
	private void descriptionTextFieldKeyPressedLine2(KeyEvent evt) {
		int clipBoardLength = Utilities.getSystemClipboardText().length();
		int modifier = evt.getModifiers();
		int keyCode = evt.getKeyCode();		
		
		int selectedTextLength = 0;
		if (descriptionTextFieldLine2.getSelectedText() != null) {
			selectedTextLength = descriptionTextFieldLine2.getSelectedText().length();
		}

		// check if someone tries to paste too much text in the textfield
		// use the event modifiers, because we can't be certain that a consumed keystroke would be recorded by textfield.getText()
		if ((modifier == KeyEvent.CTRL_MASK || modifier == KeyEvent.META_MASK) && 
		    (keyCode == KeyEvent.VK_V) && 
		    (descriptionTextFieldLine2.getText().length() + clipBoardLength - selectedTextLength) > 16) {
			Toolkit.getDefaultToolkit().beep();
			evt.consume();
		} 
	}
	
	
	/**
	 * Returns "" when either field has not been created yet. Otherwise an empty second line still
	 * leaves the separator, for example "Mail" and "" give "Mail\n".
	 */
	private String combineDescriptionLines() {
		String combinedDescription = "";
		if (descriptionTextFieldLine1 != null && descriptionTextFieldLine2 != null) {
			combinedDescription = descriptionTextFieldLine1.getText() + "\n" + descriptionTextFieldLine2.getText(); 
		}
		return combinedDescription;
	}
	
	
	/**
	 * String.split drops trailing empty strings, so "\n".split("\n") returns an empty array and
	 * lines[0] throws. That exception is caught, leaving "". For "Mail\nInbox" the result is
	 * "Mail".
	 */
	private String extractLine1(String s) {
		String line = "";
		String regex = null;
		
		if (s != null) {
			String [] lines = s.split("\n");
			try {
				line = lines[0];
			}
			catch (ArrayIndexOutOfBoundsException e) {
				// do nothing because there is no first line
			}
		}
		return line;
	}
	
	/**
	 * "Mail\n" splits to ["Mail"], so lines[1] throws and "" is returned. "A\nB\nC" yields "B",
	 * and any third line is never shown.
	 */
	private String extractLine2(String s) {
		String line = "";
		String regex = null;
		
		if (s != null) {
			String [] lines = s.split("\n");
			try {
				line = lines[1];
			}
			catch (ArrayIndexOutOfBoundsException e) {
				// do nothing because there is no second line
			}
		}
		return line;
	}
	

	/**
	 * Runs on the event dispatch thread; if called from another thread, it reposts itself there.
	 * Changing the selection fires the row listener, which loads the fields, and then keyboard
	 * focus goes to the first description line.
	 */
	private void favoritesPanelShown(ComponentEvent e) {
		if (SwingUtilities.isEventDispatchThread()) {
			
		    int row = getFirstAvailableRowIndex();
			
			actionTable.changeSelection(row, 0,false,false);
			descriptionTextFieldLine1.requestFocusInWindow();
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					favoritesPanelShown(e);
				}});
		}
	}
	
    /**
     * Builds the components and wires their listeners. pathPanel is created and filled here but
     * not added to the panel; the two toggle handlers add it to layout row 13.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        JScrollPane jScrollPane1 = new JScrollPane();
        this.actionTable = new JTable();
        JToolBar jToolBar1 = new JToolBar();
        this.urlButton = new JToggleButton();
        this.applicationPathButton = new JToggleButton();
        this.descriptionLabel = new JLabel();
        this.descriptionPanel = new JPanel();
        this.descriptionTextFieldLine1 = new JTextField();
        this.descriptionTextFieldLine2 = new JTextField();
        this.actionLabel = new JLabel();
        this.pathPanel = new JPanel();
        this.pathTextField = new JTextField();
        this.pathButton = new JButton();
        
        CellConstraints cc = new CellConstraints();

        //======== this ========
        addComponentListener(new ComponentAdapter() {
            @Override
			public void componentShown(ComponentEvent e) {
                favoritesPanelShown(e);
            }
        });
        // The columns are a 10dlu margin, the growing content column 2, a gap and a margin. The
        // row spec expands to rows 1 to 15: the table is in row 3 (the only row that grows), the
        // toolbar in 5, the description label in 7, the description box in 9, the action label in
        // 11 and the path panel in 13.
        setLayout(new FormLayout(
            "10dlu, default:grow, $lcgap, 10dlu",
            "10dlu, $lgap, fill:default:grow, 5*($lgap, default), $lgap, 10dlu"));

        //======== jScrollPane1 ========
        {
            jScrollPane1.setPreferredSize(new Dimension(200, 150));

            //---- actionTable ----
            this.actionTable.setShowHorizontalLines(false);
            this.actionTable.setShowVerticalLines(false);
            jScrollPane1.setViewportView(this.actionTable);
        }
        add(jScrollPane1, cc.xy(2, 3));

        //======== jToolBar1 ========
        {
            jToolBar1.setFloatable(false);

            //---- urlButton ----
            this.urlButton.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                	urlButtonActionPerformed();
                }
            });
            jToolBar1.add(this.urlButton);

            //---- applicationPathButton ----
            this.applicationPathButton.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                	applicationPathButtonActionPerformed();
                }
            });
            jToolBar1.add(this.applicationPathButton);
        }
        add(jToolBar1, cc.xy(2, 5));
        add(this.descriptionLabel, cc.xy(2, 7));

        //======== descriptionPanel ========
        {
        	this.descriptionPanel.setBorder(null);
        	this.descriptionPanel.setLayout(new BorderLayout());
        	// Replaces the null border set just above with a 1-pixel rounded line border around
        	// both description lines.
        	this.descriptionPanel.setBorder(new LineBorder(new Color(0, 79, 120), 1, true));

            //---- descriptionTextField ----
        	this.descriptionTextFieldLine1.setColumns(16);
        	this.descriptionTextFieldLine1.addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					descriptionTextFieldKeyTypedLine1(e);
				}
				@Override
				public void keyPressed(KeyEvent e) {
					descriptionTextFieldKeyPressedLine1(e);
				}
				@Override
				public void keyReleased(KeyEvent e) {
					descriptionTextFieldKeyReleased(e);
				}
            });
        	this.descriptionTextFieldLine1.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.LIGHT_GRAY));
        	this.descriptionPanel.add(this.descriptionTextFieldLine1, BorderLayout.NORTH);
            
            this.descriptionTextFieldLine2.setColumns(16);
            this.descriptionTextFieldLine2.addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					descriptionTextFieldKeyTypedLine2(e);
				}
				@Override
				public void keyPressed(KeyEvent e) {
					descriptionTextFieldKeyPressedLine2(e);
				}
				@Override
				public void keyReleased(KeyEvent e) {
					descriptionTextFieldKeyReleased(e);
				}
            });
            this.descriptionTextFieldLine2.setBorder(BorderFactory.createMatteBorder(0,0,0,0,new Color(0, 79, 120)));
            this.descriptionPanel.add(this.descriptionTextFieldLine2, BorderLayout.SOUTH);
        }
        // LEFT alignment keeps the description box at its preferred width instead of stretching it
        // across the growing column.
        add(this.descriptionPanel, cc.xywh(2, 9, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        add(this.actionLabel, cc.xy(2, 11));

        //======== pathPanel ========
        {
            this.pathPanel.setLayout(new FormLayout(
                "default:grow, $lcgap, default",
                "default, $lgap, default"));

            //---- pathTextField ----
            this.pathTextField.addKeyListener(new KeyAdapter() {
            	@Override
				public void keyReleased(KeyEvent e) {
                	pathTextFieldKeyReleased();
                }
            });
            // The text field takes the growing column, and the browse button sits in column 3.
            // Only the first row of this layout is used.
            this.pathPanel.add(this.pathTextField, cc.xy(1, 1));

            //---- pathButton ----
            this.pathButton.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                	pathButtonActionPerformed();
                }
            });
            this.pathPanel.add(this.pathButton, cc.xy(3, 1));
        }

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(this.urlButton);
        buttonGroup1.add(this.applicationPathButton);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }//GEN-END:initComponents
}
