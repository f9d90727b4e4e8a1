/*
 * Swing panel for trying out a receiver. Pressing the start button registers the panel as
 * keypad-data listener on the given ISrsDevice, then starts a class and a vote on a SwingWorker
 * using a generated roster and a fixed test question. Every response the device pushes into
 * onIncomingData is inserted at the top of a table. Starting and ending are coordinated through
 * PropertiesForm's static classStarted/classStarting flags plus this class's own static
 * classStarting flag; a start while PropertiesForm reports a started class only shows a warning.
 * release() ends the session through sendEndClass and restores the panel's initial state. Gen3
 * receivers also get a keypad-count field and a 140-character option.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IQuestionChoice;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.KeypadData;
import zalritia.dm.deviceapi.xml.QuestionType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Roster;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.deviceapi.xml.SessionConfiguration;
import zalritia.dm.deviceapi.xml.SrsListenerMessages;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.gen2.Gen2Filter;
import zalritia.dm.receivers.gen3.Gen3Filter;
import zalritia.dm.ui.SwingWorker;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * TestSystemPanel. Displays the necessary info if the receiver is started for testing.
 */
public class TestSystemPanel extends JPanel implements IIncomingDataListener<Object> {
    private static final Logger logger = Logger.getLogger(ConfigureClickersManager.class.getName());
    private ISrsDevice device;
    /**
     * Static, so it is shared by every instance of this panel. It is set only in this class's
     * start path, so sendEndClass ends a class only when this class started it and PropertiesForm
     * still reports classStarting.
     */
    private static volatile boolean classStarting = false;

    /**
     * Constructor.
     * @param device ISrsDevice instance
     */
    public TestSystemPanel(final ISrsDevice device) {
        // initComponents must run before initDefaults and setText, because both dereference the
        // fields it creates; the table then starts with an empty model.
        this.device = device;
        initComponents();
        initDefaults();
        responseTable.setModel(new TestSystemTableModel(new ArrayList<IKeypadData>()));
        setText();
    }

    /**
     * Gen3 devices get the keypad-count field preset to 100 and an enabled, unchecked
     * 140-character box. The re-enable matters because starting a session disables the box and
     * release calls this again. Other device types hide all three controls.
     */
    private void initDefaults() {
        if (device.getDeviceType().isReceiverGen3()) {
            allow140CharCBox.setSelected(false);
            allow140CharCBox.setEnabled(true);
            maxPadLabel.setVisible(true);
            maxPadIdTextField.setVisible(true);
            maxPadIdTextField.setText("100");
        } else {
            allow140CharCBox.setVisible(false);
            maxPadLabel.setVisible(false);
            maxPadIdTextField.setVisible(false);
        }
    }

    /**
     * Also called from release, which restores the start button's label after finished() replaced
     * it with the started text.
     */
    private void setText() {
        clearTableButton.setText(DmResourceBundle.getString("CLEAR"));
        rfSetupButton.setText(DmResourceBundle.getString("START_RECEIVER"));
        allow140CharCBox.setText(DmResourceBundle.getString("ALLOW_140_CHARS"));
        maxPadLabel.setText(DmResourceBundle.getString("NUMBER_OF_KEYPADS"));
    }

    private void clearTableButtonActionPerformed() {
        ((TestSystemTableModel) responseTable.getModel()).clearTableModel();
    }

    /**
     * The button is disabled first so a second click cannot launch a second worker; it stays
     * disabled until release, or is re-enabled right away when a class is already running.
     */
    private void rfSetupButtonActionPerformed() {
        rfSetupButton.setEnabled(false);
        if (!PropertiesForm.classStarted) {
            // Both starting flags are set on the calling thread before the worker runs, so
            // sendEndClass can see a pending start even if construct has not finished.
            PropertiesForm.classStarting = true;
            classStarting = true;
            allow140CharCBox.setEnabled(false);
            // The listener is added before the worker starts the class, so responses from this
            // session reach onIncomingData.
            device.addKeypadDataListener(this);
            new SwingWorker() {
                @Override
                public Object construct() {
                    SessionConfiguration sc = new SessionConfiguration();
                    sc.setBroadcastName("TestSystem");
                    sc.setPingRequest(true);
                    Question question = new Question();
                    // The generated roster is handed to ReceiverServiceManager as the session
                    // roster. Gen2 and Gen3 devices then use the splitter's subset for their
                    // filter key instead, while other device types use the full roster.
                    IRoster roster = new Roster(createStudents(), RosterType.HE);
                    ReceiverServiceManager.getInstance().setSessionRoster(roster);
                    if (device.getDeviceType().isGen2Receiver()) {
                        roster = ReceiverServiceManager.getInstance().getRosterSplitter().getRoster(Gen2Filter.GEN2_1T_KEY);
                    }
                    if (device.getDeviceType().isReceiverGen3()) {
                        roster = ReceiverServiceManager.getInstance().getRosterSplitter().getRoster(Gen3Filter.GEN3_1T_KEY);
                        // The checkbox is read when the worker runs; if it is selected, the
                        // question's type becomes ESSAY.
                        if (allow140CharCBox.isSelected()) {
                            question.setEnableEssayAnswer();
                        }
                    }

                    // TurningRF devices get a multiple-choice question with alpha answers instead
                    // of the numeric defaults.
                    if (device.getDeviceType().isTurningRF()) {
                        question.setQuestionType(QuestionType.MULTIPLE_CHOICE);
                        question.setAnswerFormat(AnswerFormat.ALPHA);
                    }
                    // The class is started before voting, and PropertiesForm.classStarted is set
                    // only after both calls have returned.
                    device.startClass(roster, sc);
                    device.startVoting(question);
                    PropertiesForm.classStarted = true;
                    return null;
                }

                @Override
                public void finished() {
                    // finished() runs after construct. Gen2, Gen3 and TurningRF show a join prompt
                    // with the base channel, GtcoRF shows its own message, and other types show
                    // the started text.
                    DeviceType devType = device.getDeviceType();
                    if (devType.isGen2Receiver() || devType.isReceiverGen3() || devType.isTurningRF()) {
                        infoLabel.setText(DmResourceBundle.getString("JOIN") + "<" + device.getConfiguration().getBaseChannel() + ">");
                    } else if (devType.isGtcoRF()) {
                        infoLabel.setText(DmResourceBundle.getString("CONFIGURE_CLICKERS_MANAGER_13"));
                    } else {
                        infoLabel.setText(DmResourceBundle.getString("RECEIVER_STARTED"));
                    }
                    rfSetupButton.setText(DmResourceBundle.getString("RECEIVER_STARTED"));
                }
            }.start();
        } else {
            JOptionPane.showMessageDialog(this, DmResourceBundle.getString("PREVIOUS_TEST_RUNNING"), DmResourceBundle.getString("WARNING"), JOptionPane.WARNING_MESSAGE);
            rfSetupButton.setText(DmResourceBundle.getString("START_RECEIVER"));
            rfSetupButton.setEnabled(true);
        }
    }
    
    /**
     * For Gen3, the count text is parsed and clamped. Values 1 to 900 are used as given. Above 900
     * it becomes 900 and the field is rewritten. Zero, negative, empty or non-numeric text falls
     * back to 100 and is written back. For example, "250" gives 250, "1500" gives 900, and "-3" or
     * "abc" gives 100.
     */
    private List<IResponder> createStudents() {
        List<IResponder> students = new ArrayList<IResponder>();
        if (device.getDeviceType().isReceiverGen3()) {
            int nKeypads = 100;
            String nKeypadsText = maxPadIdTextField.getText();
            if (nKeypadsText.length() > 0) {
                try {
                    int parsed = Integer.parseInt(nKeypadsText);
                    if (parsed > 0 && parsed <= 900) {
                        nKeypads = parsed;
                    } else if (parsed > 900) {
                        // too big, max to 900
                        nKeypads = 900;
                        maxPadIdTextField.setText("900");
                    } else if (parsed <= 0) {
                        // too small, must be greater than zero, set to default.
                        maxPadIdTextField.setText("" + nKeypads);
                    }
                } catch (Exception e) {
                    maxPadIdTextField.setText("" + nKeypads);
                }
            } else {
                maxPadIdTextField.setText("" + nKeypads);
            }

            // send in the keypad type we want to record, and how many PadIds we want
            students.add(new Responder("003D4000", nKeypads));
        } else {
            // Non-Gen3 devices always get a single responder with a count of 64.
            students.add(new Responder("100000", 64));
        }
        return students;
    }
    private void sendEndClass() {
        // The listener is removed first, so no further rows arrive once ending begins.
        device.removeKeypadDataListener(this);
        if (PropertiesForm.classStarting && classStarting) {
            // The local flag is cleared before the worker starts, so a repeated call, for example
            // from a second release, does not launch a second end sequence.
            classStarting = false;
            new SwingWorker() {
                @Override
                public Object construct() {
                    // PropertiesForm.waitForClassToStart is called before anything else. Voting is
                    // then ended before the class, the reverse of the start order, and only after
                    // that are both PropertiesForm flags cleared.
                    PropertiesForm.waitForClassToStart();
                    PropertiesForm.classStarting = false;
                    device.endVoting();
                    device.endClass();
                    PropertiesForm.classStarted = false;
                    return null;
                }
            }.start();
        }
        if (infoLabel != null) {
            infoLabel.setText("");
        }
    }
    /**
     * Release method.
     */
    public void release() {
        // Ends any session this class started, then re-enables the start button, restores the
        // defaults, gives the table a new empty model and resets the labels, leaving the panel as
        // the constructor built it.
        sendEndClass();
        rfSetupButton.setEnabled(true);
        initDefaults();
        responseTable.setModel(new TestSystemTableModel(new ArrayList<IKeypadData>()));
        setText();
    }

    /**
     * Wire up responses and other messages.
     * @param respobj object we received from a Gateway.
     */
    public void onIncomingData(final Object respobj) {
        // Any exception while handling a message, such as a failed cast, is logged at info level
        // and the message is dropped. Object types matched by none of the branches are ignored.
        try {
            if (respobj instanceof SrsListenerMessages.BroadcastInfoMessage) {
                SrsListenerMessages.BroadcastInfoMessage msg = (SrsListenerMessages.BroadcastInfoMessage) respobj;
                // The broadcast name is shown with both its primary and secondary channel.
                infoLabel.setText(DmResourceBundle.getString("JOIN") + ":" + " " + msg.getBroadcastName() + "<" + msg.getPrimaryChannel() + ", " + msg.getSecondaryChannel() + ">");
            } else if (respobj instanceof Collection<?>) {
                Collection<?> collection = (Collection<?>) respobj;
                // Each element is inserted at row 0, so a batch A, B, C ends up displayed as C, B,
                // A, with the newest on top.
                for (IKeypadData kpd : (List<IKeypadData>) collection) {
                    ((TestSystemTableModel) responseTable.getModel()).insertRow(0, kpd);
                }
            } else if (respobj instanceof IKeypadData) {
                IKeypadData keypadData = (KeypadData) respobj;
                ((TestSystemTableModel) responseTable.getModel()).insertRow(0, keypadData);
            }
        } catch (Exception e) {
            logger.info("Incoming Data not of IKeypadData type.");
        }
    }

    /**
     * The outer FormLayout has one growing column and seven rows: default, gap, grow, gap,
     * default, gap, default. The button panel sits in row 1, the table fills the growing row 3,
     * and the summary panel takes row 5.
     */
    private void initComponents() {
        //GEN-BEGIN:initComponents
        JPanel testSystemButtonPanel = new JPanel();
        clearTableButton = new JButton();
        rfSetupButton = new JButton();
        infoLabel = new JLabel();
        maxPadIdTextField = new JTextField();
        maxPadLabel = new JLabel();
        allow140CharCBox = new JCheckBox();
        JPanel FeaturePlaceHolder_2 = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        responseTable = new JTable();
        JPanel BroadcastSummaryPanel = new JPanel();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setBorder(new EmptyBorder(10, 0, 0, 0));
        setMinimumSize(new Dimension(500, 375));
        setPreferredSize(new Dimension(500, 375));
        setLayout(new FormLayout(
            "default:grow",
            "default, $lgap, fill:default:grow, 2*($lgap, default)"));

        //======== testSystemButtonPanel ========
        {
            testSystemButtonPanel.setFont(new Font("Tahoma", Font.BOLD, 12));
            // The column spec "2*(default, $lcgap), default:grow" expands to default, gap,
            // default, gap, grow, so components sit in columns 1, 3 and 5. Rows 1, 3 and 5 hold
            // the buttons and info label, the count field and its label, and the checkbox.
            testSystemButtonPanel.setLayout(new FormLayout(
                "2*(default, $lcgap), default:grow",
                "2*(default, $lgap), default"));

            //---- clearTableButton ----
            clearTableButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    clearTableButtonActionPerformed();
                }
            });
            testSystemButtonPanel.add(clearTableButton, cc.xy(1, 1));

            //---- rfSetupButton ----
            rfSetupButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    rfSetupButtonActionPerformed();
                }
            });
            testSystemButtonPanel.add(rfSetupButton, cc.xy(3, 1));

            //---- infoLabel ----
            testSystemButtonPanel.add(infoLabel, cc.xy(5, 1));

            //---- maxPadIdTextField ----
            testSystemButtonPanel.add(maxPadIdTextField, cc.xy(1, 3));

            //---- maxPadLabel ----
            testSystemButtonPanel.add(maxPadLabel, cc.xywh(3, 3, 3, 1));

            //---- allow140CharCBox ----
            testSystemButtonPanel.add(allow140CharCBox, cc.xywh(1, 5, 5, 1));

            //======== FeaturePlaceHolder_2 ========
            {
                FeaturePlaceHolder_2.setFont(new Font("Tahoma", Font.BOLD, 12));
                FeaturePlaceHolder_2.setLayout(new FormLayout(
                    "2*(default, $lcgap), default:grow",
                    "default"));
            }
            // This panel occupies cell (3, 5), inside the span the checkbox already covers.
            testSystemButtonPanel.add(FeaturePlaceHolder_2, cc.xy(3, 5));
        }
        add(testSystemButtonPanel, cc.xy(1, 1));

        //======== jScrollPane1 ========
        {
            jScrollPane1.setViewportView(responseTable);
        }
        add(jScrollPane1, cc.xy(1, 3));

        //======== BroadcastSummaryPanel ========
        {
            BroadcastSummaryPanel.setLayout(new BorderLayout());
        }
        add(BroadcastSummaryPanel, cc.xy(1, 5));
        //GEN-END:initComponents
    }

    //GEN-BEGIN:variables
    private JButton clearTableButton;
    private JButton rfSetupButton;
    private JLabel infoLabel;
    private JTextField maxPadIdTextField;
    private JLabel maxPadLabel;
    private JCheckBox allow140CharCBox;
    private JTable responseTable;
    //GEN-END:variables

    /**
     * SimpleQuestion.
     */
    static class Question implements IQuestion {
        private QuestionType questionType = QuestionType.NUMERIC;
        private AnswerFormat answerFormat = AnswerFormat.NUMERIC;

        public List<String> getCorrectAnswers() {
            List<String> ans = new ArrayList<String>(1);
            ans.add("");
            return ans;
        }

        public int getNumberOfChoices() {
            return 10;
        }

        public int getCustomKeypadMask() {
            return 0;
        }

        public boolean requiresAllCorrect() {
            return false;
        }

        public AnswerFormat getAnswerFormat() {
            return answerFormat;
        }

        public QuestionType getType() {
            return questionType;
        }

        public void setAnswerFormat(AnswerFormat forma) {
            answerFormat = forma;
        }

        public List<IQuestionChoice> getChoices() {
            return null;
        }

        public String getStem() {
            return "Test Question";
        }

        public int getId() {
            return 0;
        }

        public Double getTimeAllowed() {
            return 10.0;
        }

        public Double getTimeRemaining() {
            return 10.0;
        }

        public boolean isTemporary() {
            return false;
        }

        /**
         * This sets the same field as setQuestionType, so whichever of the two is called last
         * decides the question type.
         */
        public void setEnableEssayAnswer() {
            this.questionType = QuestionType.ESSAY;
        }

        public void setQuestionType(QuestionType type) {
            this.questionType = type;
        }

        public int getNumberOfChances() {
            return 0;
        }
    }
}
