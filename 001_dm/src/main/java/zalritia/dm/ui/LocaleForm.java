/*
 * Builds a window that lists every supported locale as a radio item in a scrolling vertical panel,
 * with the current locale preselected. The current locale comes from the given event, or from
 * stored preferences when the event is null. Picking an item hides the window, rebuilds the Locale
 * from the item's tooltip text and fires a locale change through LocaleManager.
 */
package zalritia.dm.ui;

import zalritia.dm.ui.events.LocaleEvent;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.SupportedLocales;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;

public class LocaleForm extends JFrame {
    
    /**
     * Logs under the SupportedLocales logger name rather than this class's name.
     */
    private final static Logger logger = Logger.getLogger(SupportedLocales.class.getName());

    private JScrollPane scrollPane;
    private JPanel panel;
    private Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);
    
    public LocaleForm(LocaleEvent localeEvent){
        
        if (localeEvent != null) {
            initComponents(localeEvent.getLocale());
        } else{
            initComponents(StoredPreferencesManager.getPreferences().getLocale());
        }
        
        setText();
        initMyComponents();

    }

    private void initComponents(Locale locale) {

        setMinimumSize(new Dimension(300, 400));

        ButtonGroup buttonGroup = new ButtonGroup();        
        panel = new JPanel();        
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));        
        scrollPane = new JScrollPane();        
        // One shared action serves every item; it finds the chosen locale from the event source.
        RadioButtonMenuItemAction radioButtonMenuItemAction = new RadioButtonMenuItemAction();
        
        Vector<Locale> supportedLocals = SupportedLocales.getSupportedLocal();

        JRadioButtonMenuItem item;

        int count = 0;
        for (Locale supportedLocal : supportedLocals) {
            item = new JRadioButtonMenuItem();
            item.setAction(radioButtonMenuItemAction);
            item.setText(supportedLocal.getDisplayName());
            item.setFont(defaultFont);
            // The tooltip holds the locale's toString form, which actionPerformed reads back, so
            // this text must stay a key that SupportedLocales.getLocale accepts.
            item.setToolTipText(supportedLocal.toString());
            item.setPreferredSize(new Dimension(250, 20));
            
            // Shades odd rows, so the second, fourth and later items get the tinted background.
            if (count%2 != 0) {
                item.setBackground(new Color(228,228,255));
            }
            
            // Matches on toString ignoring case, so "en_US" and "en_us" count as the same locale.
            if(locale.toString().equalsIgnoreCase(supportedLocal.toString())){
            	item.setSelected(true);
            }

            // The group keeps at most one item selected at a time.
            buttonGroup.add(item);
            panel.add(item);
            count++;
        }        
        scrollPane.setViewportView(panel);
        getContentPane().add(scrollPane);
    }

    private void setText() {
        this.setTitle(DmResourceBundle.getString("LANGUAGE_MENU_ITEM"));
    }

    private void initMyComponents() {

        setIconImage(IconFactory.getImage("ttech_16.png"));        
        validate();
        pack();        
        // Runs after pack, so the window opens at 300 by 600 whatever size pack chose.
        setSize(300, 600);       
        setLocation(200, 150);
    }

    private class RadioButtonMenuItemAction extends AbstractAction {

        public RadioButtonMenuItemAction() {
            super();
        }

        public void actionPerformed(ActionEvent event) {

            LocaleForm.this.setVisible(false);
            Locale locale = SupportedLocales.getLocale(((JRadioButtonMenuItem) event.getSource()).getToolTipText());            
            logger.info("Locale changed: " + locale.getCountry());
            LocaleManager.fireLocaleChanged(this, locale);
        }
    }
}
