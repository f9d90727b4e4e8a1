package zalritia.dm.ui.properties;

import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Roster;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.deviceapi.xml.SessionConfiguration;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.gen3.Gen3Filter;
import zalritia.dm.ui.SwingWorker;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** Writes a unique (student) id into a clicker chosen from those the Gen3 receiver has heard. */
public class AssignIDPanel extends JPanel implements IIncomingDataListener<Object> {

	private final ISrsDevice device;
	private final DefaultListModel clickers = new DefaultListModel();
	private final JList clickerList = new JList(clickers);
	private final JTextField idField = new JTextField(16);
	/**
	 * Filled on the thread that delivers keypad data and read by the assign worker; a clicker's
	 * latest pad id wins.
	 */
	private final Map<String, Integer> padIds = new ConcurrentHashMap<String, Integer>();
	private boolean started;
	/** Runs the receiver's starts and ends one at a time in the order asked, so a quick tab switch cannot end the next class. */
	private static final ExecutorService receiverTasks = Executors.newSingleThreadExecutor();

	public AssignIDPanel(ISrsDevice device) {
		super(new BorderLayout(0, 8));
		this.device = device;
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton assignButton = new JButton(DmResourceBundle.getString("ASSIGN_UNIQUE_ID"));
		assignButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				assign();
			}
		});
		JPanel south = new JPanel();
		south.add(new JLabel(DmResourceBundle.getString("UNIQUE_ID")));
		south.add(idField);
		south.add(assignButton);
		add(new JLabel("<html>" + DmResourceBundle.getString("ASSIGN_ID_HELP") + "</html>"), BorderLayout.NORTH);
		add(new JScrollPane(clickerList), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	/**
	 * While the tab shows, the receiver runs a class open to every clicker (as the Test tab does),
	 * so each clicker that joins or answers is listed. Not while a client's class runs.
	 */
	public void start() {
		// Skipped when already started or while a class runs; release() then leaves the receiver
		// alone but still removes the listener.
		if (started || ReceiverServiceManager.getInstance().isClassRunning()) {
			return;
		}
		started = true;
		// Added before the class starts, so clickers heard as it starts are listed.
		device.addKeypadDataListener(this);
		receiverTasks.execute(new Runnable() {
			public void run() {
				// The session roster is set before startClass, which takes its Gen3 part from the
				// roster splitter; voting starts only after the class.
				ReceiverServiceManager.getInstance().setSessionRoster(new Roster(Collections.<IResponder>singletonList(new Responder("003D4000", 900)), RosterType.HE));
				device.startClass(ReceiverServiceManager.getInstance().getRosterSplitter().getRoster(Gen3Filter.GEN3_1T_KEY), new SessionConfiguration());
				device.startVoting(new TestSystemPanel.Question());
			}
		});
	}

	private void assign() {
		final String clickerId = (String) clickerList.getSelectedValue();
		final String id = idField.getText().trim();
		// Nothing happens without a selected clicker or with a blank id; the id is trimmed.
		if (clickerId != null && id.length() > 0) {
			new SwingWorker() {
				@Override
				public Object construct() {
					// the receiver addresses a clicker by the pad id it joined with
					((ISrsDeviceIO) device.getDeviceIO()).writeStudentID(String.valueOf(padIds.get(clickerId)), id);
					return null;
				}
			}.start();
		}
	}

	public void release() {
		device.removeKeypadDataListener(this);
		if (started) {
			started = false;
			receiverTasks.execute(new Runnable() {
				public void run() {
					// Voting ends before the class, the reverse of start().
					device.endVoting();
					device.endClass();
				}
			});
		}
	}

	public void onIncomingData(Object data) {
		ConfigureClickersManager.addClickerIds(data, clickers, padIds);
	}
}
