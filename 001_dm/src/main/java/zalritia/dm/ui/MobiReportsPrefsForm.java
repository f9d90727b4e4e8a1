/*
 * Shows six checkboxes, one per session report type, each tied to a boolean report flag in
 * DMProperties. The constructor builds the components and layout in initComponents first, and only
 * then calls myInit, which sets the localized texts and loads each box from its stored flag;
 * myInit would hit null fields if it ran first. When the user clicks a box, its handler writes the
 * new state to the matching flag and then calls ReportPreferences.updateReportPreferences.
 */
package zalritia.dm.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.mobireports.ReportPreferences;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MobiReportsPrefsForm extends JPanel {

    /**
     * initComponents must run first, since myInit writes to the fields it creates.
     */
    public MobiReportsPrefsForm() {
        initComponents();
        
        //Custom code below
        myInit();
    }
    
    /**
     * Public, so it can be called again to reset the texts and boxes to the stored flags; validate
     * afterward lets the layout take the new text widths into account.
     */
    public void myInit() {
        
        // The label and each box get localized text looked up by key from DmResourceBundle,
        // replacing the "text" set in initComponents, so the locale chosen at startup applies
        // here.
        mobiReportLabel.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("SESSION_PRFERENCES_SELECT_REPORTS"));
        
        // Report Setting Checkboxes
        sessionSummaryReportCheckBox.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("SESSION_PRFERENCES_QUESTION_DATA_REPORT"));
        studentResponseReportCheckBox.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("SESSION_PRFERENCES_STUDENT_RESPONSE_PER_QUESTION_REPORT"));
        responseGridReportCheckBox.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("SESSION_PRFERENCES_RESPONSE_GRID_REPORT"));
        questionBarGraphReportCheckBox.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("SESSION_PRFERENCES_BAR_GRAPH_REPORT"));
        cumulativeStudentReportCheckBox.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("SESSION_PRFERENCES_CUMULATIVE_SCORE_PER_STUDENT_REPORT"));
        questionSummaryReportCheckBox.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("SESSION_PRFERENCES_QUESTION_SUMMARY_REPORT"));
        
        setUpReports();
        validate();
    }
    
    private void setUpReports() {
        // setSelected does not fire an ActionEvent, so loading the stored values here does not
        // trigger the handlers that would write them back.
        sessionSummaryReportCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.SESSION_SUMMARY_REPORT));
        studentResponseReportCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.STUDENT_RESPONSE_REPORT));
        responseGridReportCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.RESPONSE_GRID_REPORT));
        questionBarGraphReportCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.QUESTION_BAR_GRAPH_REPORT));
        cumulativeStudentReportCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.CUMULATIVE_PER_STUDENT_REPORT));
        questionSummaryReportCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.QUESTION_SUMMARY_REPORT));
    }

    /**
     * Called from the action listener after the box has toggled, so isSelected returns the new
     * state. The flag is written before updateReportPreferences is called, so that call comes
     * after the write.
     */
    private void sessionSummaryReportCheckBoxActionPerformed() {
        DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.SESSION_SUMMARY_REPORT, sessionSummaryReportCheckBox.isSelected());
        ReportPreferences.updateReportPreferences();
    }

    /**
     * Same write-then-update order as the session summary handler, for the student response flag.
     */
    private void studentResponseReportCheckBoxActionPerformed() {
        DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.STUDENT_RESPONSE_REPORT, studentResponseReportCheckBox.isSelected());
        ReportPreferences.updateReportPreferences();
    }

    private void responseGridReportCheckBoxActionPerformed() {
        DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.RESPONSE_GRID_REPORT, responseGridReportCheckBox.isSelected());
        ReportPreferences.updateReportPreferences();
    }

    private void questionBarGraphReportCheckBoxActionPerformed() {
        DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.QUESTION_BAR_GRAPH_REPORT, questionBarGraphReportCheckBox.isSelected());
        ReportPreferences.updateReportPreferences();
    }

    private void cumulativeStudentReportCheckBoxActionPerformed() {
        DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.CUMULATIVE_PER_STUDENT_REPORT, cumulativeStudentReportCheckBox.isSelected());
        ReportPreferences.updateReportPreferences();
    }

    private void questionSummaryReportCheckBoxActionPerformed() {
        DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.QUESTION_SUMMARY_REPORT, questionSummaryReportCheckBox.isSelected());
        ReportPreferences.updateReportPreferences();
    }

    private void initComponents() {
        mobiReportPanel = new JPanel();
        mobiReportLabel = new JLabel();
        sessionSummaryReportCheckBox = new JCheckBox();
        studentResponseReportCheckBox = new JCheckBox();
        responseGridReportCheckBox = new JCheckBox();
        questionBarGraphReportCheckBox = new JCheckBox();
        cumulativeStudentReportCheckBox = new JCheckBox();
        questionSummaryReportCheckBox = new JCheckBox();
        // One CellConstraints object is reused; each xy or xywh call resets its cell before the
        // add that uses it.
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
            "default, $lcgap, default:grow",
            "2*(default, $lgap), default"));

        //======== mobiReportPanel ========
        {
            // The inner grid has five columns and fifteen rows: seven pairs of a default row and a
            // gap, plus one final default row, so the default rows are the odd numbers 1 to 15.
            // Row 1 and columns 1 and 5 stay empty, and every component sits in column 3, the
            // growing column.
            mobiReportPanel.setLayout(new FormLayout(
                "default, $lcgap, default:grow, $lcgap, default",
                "7*(default, $lgap), default"));

            //---- mobiReportLabel ----
            mobiReportLabel.setText("text");
            // The label takes row 3 and the six checkboxes take rows 5, 7, 9, 11, 13 and 15 in
            // turn; adding a box means adding another default-and-gap pair to the row spec.
            mobiReportPanel.add(mobiReportLabel, cc.xy(3, 3));

            //---- sessionSummaryReportCheckBox ----
            sessionSummaryReportCheckBox.addActionListener(new ActionListener() {
                // Each listener only forwards to its matching private handler, keeping the
                // property writes out of the layout code.
                public void actionPerformed(ActionEvent e) {
                    sessionSummaryReportCheckBoxActionPerformed();
                }
            });
            mobiReportPanel.add(sessionSummaryReportCheckBox, cc.xy(3, 5));

            //---- studentResponseReportCheckBox ----
            studentResponseReportCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    studentResponseReportCheckBoxActionPerformed();
                }
            });
            mobiReportPanel.add(studentResponseReportCheckBox, cc.xy(3, 7));

            //---- responseGridReportCheckBox ----
            responseGridReportCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    responseGridReportCheckBoxActionPerformed();
                }
            });
            mobiReportPanel.add(responseGridReportCheckBox, cc.xy(3, 9));

            //---- questionBarGraphReportCheckBox ----
            questionBarGraphReportCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    questionBarGraphReportCheckBoxActionPerformed();
                }
            });
            mobiReportPanel.add(questionBarGraphReportCheckBox, cc.xy(3, 11));

            //---- cumulativeStudentReportCheckBox ----
            cumulativeStudentReportCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cumulativeStudentReportCheckBoxActionPerformed();
                }
            });
            mobiReportPanel.add(cumulativeStudentReportCheckBox, cc.xy(3, 13));

            //---- questionSummaryReportCheckBox ----
            questionSummaryReportCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    questionSummaryReportCheckBoxActionPerformed();
                }
            });
            mobiReportPanel.add(questionSummaryReportCheckBox, cc.xy(3, 15));
        }
        // xywh(1, 1, 3, 1) places the panel at column 1, row 1, spanning three columns and one
        // row.
        add(mobiReportPanel, cc.xywh(1, 1, 3, 1));
    }

    /**
     * Created in initComponents and null until it has run.
     */
    private JPanel mobiReportPanel;
    private JLabel mobiReportLabel;
    private JCheckBox sessionSummaryReportCheckBox;
    private JCheckBox studentResponseReportCheckBox;
    private JCheckBox responseGridReportCheckBox;
    private JCheckBox questionBarGraphReportCheckBox;
    private JCheckBox cumulativeStudentReportCheckBox;
    private JCheckBox questionSummaryReportCheckBox;

}
