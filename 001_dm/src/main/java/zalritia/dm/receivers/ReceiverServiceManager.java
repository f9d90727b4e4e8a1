/*
 * Coordinates one classroom response session across the connected SRS receiver devices and an
 * optional remote Cornerstone server, through a single shared instance. Session commands such as
 * start or end class, voting, homework and power-down go to every device in the input device list
 * model, and to the remote server when a remote session is allowed. Rosters and tests can be
 * cached beforehand through buildRoster and buildTests, and the next start merges them in.
 * Outgoing objects enter through onIncomingData into a queue that a daemon transmit thread drains,
 * serializing each one for the single subscribed client and passing responses to Cornerstone. Join
 * packets are matched against the session roster under joinLock and routed through the roster
 * splitter to the receiver that owns the responder.
 */
package zalritia.dm.receivers;

import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IService;
import zalritia.dm.IServiceClient;
import zalritia.dm.SessionListener;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.ClickerMode;
import zalritia.dm.deviceapi.xml.DMSerializer;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IDMSerializer;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.IVClickerSessionConfiguration;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.KeypadType;
import zalritia.dm.deviceapi.xml.LevelType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.deviceapi.xml.SessionConfiguration;
import zalritia.dm.deviceapi.xml.Test;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.deviceapi.xml.messages.OutputSteamMessage;
import zalritia.dm.receivers.cornerstone.CornerstoneSrsServer;
import zalritia.dm.receivers.gen2.IJoinListener;
import zalritia.dm.receivers.gen3.Gen3ReceiverDeviceIO;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.InputDeviceListModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class ReceiverServiceManager implements IIncomingDataListener<Object>,
		ISrsService, IService, IDeviceListener, ISrsSessionBuilder, IJoinListener, IVClickerService {

	// Member Variables
	private static ReceiverServiceManager instance;

	// Serialization
	private IDMSerializer serializer = new DMSerializer();
	/**
	 * One reusable buffer for serialization; getObjectBytes is reached only from broadcastData,
	 * which runs on the transmit thread.
	 */
	private ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();

	// Publish variables
	@Element(required = true)
	private int id;

	private String name = DeviceType.RECEIVER_SERVICE.toString();

	private String type = DeviceType.RECEIVER_SERVICE.toString();

	private IServiceClient receiverServiceClient;
	private InputDeviceListModel inputDeviceListModel;

	/**
	 * Set only by resetProperties, so this count and the RF count below are stale until it is
	 * called again.
	 */
	@Attribute
	private int numberOfIRDevices;

	@Attribute
	private int numberOfRFDevices;

	/**
	 * Kept across startClass calls; createSessionRoster merges new responders into it, and only
	 * endClass clears it.
	 */
	private MappedRoster sessionRoster;

	/**
	 * Filled by buildTests and used as a fallback when a start or voting call supplies no tests;
	 * cleared by endVoting and by the startClass variants that take a vClicker configuration.
	 */
	private List<ITest> cachedTests;

	/**
	 * Built for HE rosters in startClass, or in setSessionRoster; onJoin and findStudentInRoster
	 * use it to find each responder's receiver.
	 */
	private RosterSplitter splitter;

	/**
	 * Volatile because clientDisconnected and isClassRunning can read it from threads other than
	 * the one that starts or ends the class.
	 */
	private volatile boolean classRunning;

	private CornerstoneSrsServer remoteServer;

	// Turning Device message processing
	private DataProcessorThread transmitProcessorThread;

	// Remote Session
	private boolean isAllowingRemoteSession;

	// Flag for responder join behavior
	private boolean enableResponderJoinsAbsentFromRoster = true;

	// Lock guarding join handling
	private final Object joinLock = new Object();
	
	private static final Logger logger = Logger.getLogger(ReceiverServiceManager.class.getName());
	
	// Multi-GTCO station
	private int gtcoRFCounter = 0;
	
	// Session listeners
	private List<SessionListener> sessionListeners = new ArrayList<SessionListener>();

	static {
		instance = new ReceiverServiceManager();
	}

	/**
	 * Constructor -- this object should be a singleton. Use
	 * ReceiverServiceManager.getInstance().
	 */
	public ReceiverServiceManager() {
		// The consumer thread starts here, before any client subscribes; objects queued while no
		// client is set reach Cornerstone only, and the client send is skipped.
		transmitProcessorThread = new DataProcessorThread(
				"Transmit Processor Thread");
		transmitProcessorThread.start();
	}

	/**
	 * Gets the singleton instance.
	 *
	 * @return instance
	 */
	public static ReceiverServiceManager getInstance() {
		return instance;
	}
	
	/**
	 * Skips a listener that is already registered, so each one is notified once per session start.
	 */
	public void addSessionStartedListener(SessionListener l) {
		if (!sessionListeners.contains(l))
			sessionListeners.add(l);
	}
	public void removeSessionStartedListener(SessionListener l) {
		sessionListeners.remove(l);
	}

	public void setID(int id) {
		this.id = id;
	}
	
	public void setRemoteServer(CornerstoneSrsServer srsServer) {
		this.remoteServer = srsServer;
	}
	
	public ISrsDevice getRemoteServer() {
		return this.remoteServer;
	}
	
	public boolean isAllowingRemoteSession() {
		return isAllowingRemoteSession;
	}
	
	public boolean isEnableResponderJoinsAbsentFromRoster() {
		return this.enableResponderJoinsAbsentFromRoster;
	}

	/**
	 * Sends only Response objects, and only when a remote session is allowed and the server has a
	 * device IO, which is cast to SoapSRSServiceIO.
	 */
	private void broadcastDataToCornerstone(Object value) {
		// Only Responses are submitted, and only to an active Cornerstone server
		if (remoteServer != null && isAllowingRemoteSession && value instanceof Response
				&& remoteServer instanceof CornerstoneSrsServer
				&& remoteServer.getDeviceIO() != null)
		{
			logger.fine("Submitting handled response to Cornerstone");
			Response response = (Response) value;
			((SoapSRSServiceIO) remoteServer.getDeviceIO()).submitHandledResponseToCornerstone(response);
		}
		else
			logger.fine("Not submitting handled response to Cornerstone");
	}

	/**
	 * Runs on the transmit thread. A collection is sent item by item with a 5 ms pause between
	 * items, so a batch of 4000 takes at least 20 s. A null value is only logged.
	 */
	private void broadcastData(Object value) {

		if (value != null) {

			if (value instanceof Collection) {
				for (Object object : (Collection) value) {
					// Fails once stop() clears the flag or a newer thread has replaced this one,
					// so a long batch ends early instead of delaying a restart.
					if (!transmitProcessorThread.isCurrentThread())
						break;
					broadcastDataToCornerstone(object);
					if (receiverServiceClient != null) {
						receiverServiceClient
								.sendMessageToClient(getObjectBytes(object));

					}

					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				broadcastDataToCornerstone(value);
				if (receiverServiceClient != null) {
					receiverServiceClient
							.sendMessageToClient(getObjectBytes(value));
				}
			}
		} else {
			logger
					.warning("Reponse received on ReceiverServiceManager with a null client or null data object");
		}
	}

	/**
	 * Each call resets the shared buffer before serializing, so the message is built from only
	 * this packet's bytes.
	 */
	private IClientMessage getObjectBytes(Object packet) {
		// Serialize message
		outputSteam.reset();
		serializer.serialize(outputSteam, packet);

		return new OutputSteamMessage(outputSteam);
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getType() {
		return type;
	}

	/**
	 * Only the remote server receives the remaining time; local devices are not told.
	 */
	@Override
	public void setQuestionTimeRemaining(double timeRemaining) {

		if (remoteServer != null && isAllowingRemoteSession) {
			remoteServer.setQuestionTimeRemaining(timeRemaining);
		}
	}

	/**
	 * Only one client is held at a time. The previous one is closed, and a failure to close is
	 * only logged. The current capabilities are then queued, so the new client gets them after
	 * anything already in the queue.
	 */
	@Override
	public void subscribe(IServiceClient client) {
		if (this.receiverServiceClient != null) {
			try {
				this.receiverServiceClient.close();
			} catch (IOException e) {
				logger.log(Level.INFO, "Error while closing original receiver service client - this is not fatal since this client is being replaced anyway", e);
			}
		}
		
		this.receiverServiceClient = client;
		onIncomingData(SrsCapabilitiesFactory
				.getCapabilities(this.inputDeviceListModel));

		logger.info("Successfully subscribed to Receiver Services, client receiving on port " + client.getClientPort());
	}
	
	public IServiceClient getCurrentSubscribedClient() {
		return this.receiverServiceClient;
	}

	@Override
	public String getServiceID() {
		return String.valueOf(id);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	/**
	 * Forwards the raw bytes unchanged to every SRS device in the model.
	 */
	@Override
	public void sendMessageToService(byte[] message) {

		for (ISrsDevice device : inputDeviceListModel.getSRSDevices()) {
			device.sendMessageToDevice(message);
		}
	}

	/**
	 * Listener registration is static on InputDeviceListModel; removing before adding keeps this
	 * object registered once when the model is replaced.
	 */
	public void setInputDeviceListModel(InputDeviceListModel model) {
		// remove existing listeners
		if (inputDeviceListModel != null) {
			InputDeviceListModel.removeDeviceListener(this);
		}

		inputDeviceListModel = model;
		InputDeviceListModel.addDeviceListener(this);
	}

	/**
	 * Only enqueues; serialization and sending happen later on the transmit thread, in arrival
	 * order.
	 */
	@Override
	public void onIncomingData(Object value) {
		if (transmitProcessorThread != null)
			transmitProcessorThread.add(value);
	}

	public boolean isClassRunning() {
		return classRunning;
	}

	/**
	 * Throws IllegalStateException when no model has been set, so every session command needs
	 * setInputDeviceListModel to have been called first.
	 */
	private List<ISrsDevice> getSRSDevices() {
		List<ISrsDevice> rst = null;
		if (inputDeviceListModel != null) {
			rst = inputDeviceListModel.getSRSDevices();
		} else {
			String msg = "InputDeviceListModel was null while trying to retreive SRSDevices!";
			logger.severe(msg);
			throw new IllegalStateException(msg);
		}
		return rst;
	}

	/**
	 * Devices are ended first, then the roster is cleared and the remote class ended. Restarting
	 * the transmit thread last discards anything still queued, so nothing from the old class is
	 * sent after it ends.
	 */
	public boolean endClass() {
		logger.info("Handling endClass");

		classRunning = false;

		// Reset GTCO RF counter
		this.gtcoRFCounter = 0;
		
		for (ISrsDevice device : getSRSDevices()) {
			device.endClass();
		}

		if (sessionRoster != null) {
			sessionRoster.clear();
		}

		endSoapSession();

		// stop() waits up to 5 s for the old thread and clears the queue; start() then creates a
		// fresh thread.
		if (transmitProcessorThread != null) {
			transmitProcessorThread.stop();
			transmitProcessorThread.start();
		}

		return true;
	}

	/**
	 * Clearing cachedTests here means a later start or voting call with no tests does not reuse
	 * this session's tests.
	 */
	@Override
	public boolean endVoting() {
		for (ISrsDevice device : getSRSDevices()) {
			device.endVoting();
		}

		if (remoteServer != null && isAllowingRemoteSession) {
			remoteServer.endVoting();
		}

		if (transmitProcessorThread != null) {
			transmitProcessorThread.stop();
			transmitProcessorThread.start();
		}

		if (cachedTests != null) {
			cachedTests.clear();
		}

		return true;
	}

	@Override
	public boolean pauseVoting() {
		for (ISrsDevice device : getSRSDevices()) {
			device.pauseVoting();
		}

		return true;
	}

	@Override
	public boolean resumeVoting() {
		for (ISrsDevice device : getSRSDevices()) {
			device.resumeVoting();
		}

		return true;
	}
	
	private void callSessionStartedListeners() {
		if (!sessionListeners.isEmpty()) {
			List<SessionListener> list = new ArrayList<SessionListener>(sessionListeners);
			Iterator<SessionListener> iter = list.iterator();
			while (iter.hasNext()) {
				SessionListener l = iter.next();
				l.sessionStarted();
			}
		}
	}
	
	/**
	 * Listeners are told before any device starts. Both flags are taken from the configurations,
	 * the roster is merged into the session roster, and each device gets either the full roster or
	 * its split share. The remote session then starts with the same roster.
	 */
	@Override
	public boolean startClass(IRoster roster,
			ISessionConfiguration sessionConfig,
			IVClickerSessionConfiguration vClickerSessionConfig) {

		logger.info("\n\nHandling startClass with session and vclicker configuration!");
		
		callSessionStartedListeners();

		logger.config("Roster: " + roster.toString());

		// Get remote session configuration info
		isAllowingRemoteSession = vClickerSessionConfig.allowRemoteSession();
		enableResponderJoinsAbsentFromRoster = sessionConfig.isEnableResponderJoinsAbsentFromRoster();
		
		IRoster rst = createSessionRoster(roster);

		RosterType rosterType = rst.getType();

		// HE rosters are split across the connected receivers
		List<ISrsDevice> devices = getSRSDevices();
		// For an HE roster, a strategy chosen from the roster splits it across all current devices
		// before any device is started.
		if (rosterType.isHE()) {
			RosterSplitterStrategy strategy = RosterSplitterStrategyFactory
					.createStrategy(rst);
			splitter = new RosterSplitter(strategy);
			splitter.split(rst, devices);
		}

		for (ISrsDevice device : devices) {
			IRoster rst2 = rst;
			// Turning RF devices always get the full roster, even for an HE roster.
			if (rosterType.isHE() && !device.getDeviceType().isTurningRF()) {
				rst2 = splitter.getRoster(device);
			}
			// prsRFfoo can sleep 3 s for each GTCO RF station after the first, so three such
			// stations add at least 6 s to this loop.
			device.startClass(rst2, prsRFfoo(device, sessionConfig));
		}

		// When the configuration has no tests, the tests built earlier through buildTests are
		// handed to it.
		if (vClickerSessionConfig.getTests().size() == 0 && cachedTests != null) {
			vClickerSessionConfig.setTests(cachedTests);
		}

		initializeSoapSession(sessionRoster, vClickerSessionConfig);

		if (cachedTests != null) {
			cachedTests.clear();
		}

		classRunning = true;
		return true;
	}

	/**
	 * Starts only local devices. isAllowingRemoteSession keeps whatever the last vClicker
	 * configuration set, and the remote class is not started here.
	 */
	@Override
	public boolean startClass(IRoster roster, ISessionConfiguration config) {
		
		logger.info("\n\nHandling startClass with session configuration!");
		
		callSessionStartedListeners();

		logger.config("Roster: " + roster.toString());

		enableResponderJoinsAbsentFromRoster = config.isEnableResponderJoinsAbsentFromRoster();

		IRoster rst = createSessionRoster(roster);

		RosterType rosterType = rst.getType();

		List<ISrsDevice> devices = getSRSDevices();
		if (rosterType.isHE()) {
			RosterSplitterStrategy strategy = RosterSplitterStrategyFactory
					.createStrategy(rst);
			splitter = new RosterSplitter(strategy);
			splitter.split(rst, devices);
		}

		for (ISrsDevice device : devices) {
			IRoster rst2 = rst;
			if (rosterType.isHE() && !device.getDeviceType().isTurningRF()) {
				rst2 = splitter.getRoster(device);
			}
			device.startClass(rst2, prsRFfoo(device, config));
		}

		classRunning = true;

		return true;
	}

	/**
	 * Starts only the remote session; no local device is given startClass, and the join setting
	 * for absent responders is left as it was.
	 */
	@Override
	public boolean startClass(IRoster roster,
			IVClickerSessionConfiguration config) {

		logger.info("\n\nHandling startClass with vclicker session configuration!");
		
		callSessionStartedListeners();

		logger.config("Roster: " + roster.toString());

		isAllowingRemoteSession = config.allowRemoteSession();

		IRoster rst = createSessionRoster(roster);

		if (config.getTests().size() == 0 && cachedTests != null) {
			config.setTests(cachedTests);
		}

		initializeSoapSession(rst, config);

		if (cachedTests != null) {
			cachedTests.clear();
		}

		classRunning = true;

		return true;
	}
	
	/**
	 * For a GTCO_RF device it returns a copy with a numbered broadcast name; with the name "Room",
	 * the first station gets "Room_1" and the second "Room_2", after a 3 s wait. Every other
	 * device gets the original configuration object.
	 */
	private ISessionConfiguration prsRFfoo(ISrsDevice device, ISessionConfiguration srcConfig) {
		ISessionConfiguration dstConfig = srcConfig;
		 // GTCO_RF: each station gets its own broadcast name
		 if(device.getDeviceType() == DeviceType.GTCO_RF) {
			 gtcoRFCounter++;
			 dstConfig = copySessionConfiguration(srcConfig);
			 dstConfig.setBroadcastName(srcConfig.getBroadcastName() + "_" + gtcoRFCounter);
			 if (gtcoRFCounter > 1) {
				 // wait between successive GTCO RF stations
				 try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 }
		 }
		 return dstConfig;
	}

	/**
	 * Copies only these six fields; any other setting of the source takes the value a new
	 * SessionConfiguration has.
	 */
	private ISessionConfiguration copySessionConfiguration(ISessionConfiguration srcConfig) {
	    
		ISessionConfiguration dstConfig = new SessionConfiguration();
	    
	    dstConfig.setBroadcastName(srcConfig.getBroadcastName());
	    dstConfig.setClassId(srcConfig.getClassId());
	    dstConfig.setClosedSession(srcConfig.getClosedSession());
	    dstConfig.setEnableResponderJoinsAbsentFromRoster(srcConfig.isEnableResponderJoinsAbsentFromRoster());
	    dstConfig.setPingRequest(srcConfig.isPingRequest());
	    dstConfig.setSelfPacedMode(srcConfig.getSelfPacedMode());
	    
	    return dstConfig;
	}
	
	/**
	 * Always returns the same MappedRoster instance. The first call wraps the given roster; later
	 * calls add its responders and take its type, so responders from earlier starts stay until
	 * endClass clears them.
	 */
	private IRoster createSessionRoster(IRoster roster) {
		IRoster rst = null;

		// Create the roster that will be used
		if (sessionRoster == null) {
			sessionRoster = new MappedRoster(roster);
			rst = sessionRoster;
		} else {
			sessionRoster.addAll(roster.getResponders());
			sessionRoster.setType(roster.getType());
			rst = sessionRoster;

			logger.info("Start class is used with the cached roster! Roster size: "
							+ rst.getResponders().size());
		}
		return rst;
	}

	/**
	 * Returns false when no remote session is allowed or no server is set.
	 */
	private boolean endSoapSession() {
		boolean endClassSuccess = false;

		if (remoteServer != null && isAllowingRemoteSession) {

			endClassSuccess = remoteServer.endClass();

		}

		return endClassSuccess;
	}

	/**
	 * When a remote session is allowed, every responder needs a non-empty Cornerstone ID, and one
	 * missing ID rejects the whole roster. Otherwise it always returns true.
	 */
	public boolean validateRemoteSessionData(IRoster roster,
			IVClickerSessionConfiguration config) {
		boolean result = true;

		if (config.allowRemoteSession()) {
			// Remote server settings validation
			for (IResponder student : roster.getResponders()) {
				if (student.getCornerstoneId() == null || 
					student.getCornerstoneId().compareTo("") == 0) {
						result = false;
						break;
				}
			}
		}

		return result;
	}

	/**
	 * Validation runs even with no remote server. In self-paced mode only the remote class is
	 * started; otherwise voting on the configuration's tests starts right after. Returns true only
	 * when every step it attempted succeeded.
	 */
	private boolean initializeSoapSession(IRoster roster,
			IVClickerSessionConfiguration config) {
		boolean voteSuccess = false;

		if (validateRemoteSessionData(roster, config)) {
			if (remoteServer != null && isAllowingRemoteSession) {

				voteSuccess = remoteServer.startClass(roster, config);

				if (voteSuccess) {

					if (!config.getSelfPacedMode()) {
						voteSuccess = remoteServer
								.startVoting(config.getTests());
						if (!voteSuccess) {
							logger
									.severe("remoteServer failed to start vorting on the remote session.");
						}
					}
				} else {
					logger
							.severe("remoteServer failed to start the class.  Session will not be started.");
				}
			}
		} else {
			logger
					.severe("Attempted to initialize a remote/Cornerstone session with invalid session data!");
		}
		return voteSuccess;
	}

	private boolean startRemoteServerVoting(IQuestion question) {
		boolean voteSuccess = false;

		if (remoteServer != null && isAllowingRemoteSession) {
			voteSuccess = remoteServer.startVoting(question);
			if (!voteSuccess) {
				logger
						.severe("remoteServer failed to start voting on the current question.");
			}
		}
		return voteSuccess;
	}

	/**
	 * An empty list falls back to cachedTests when they exist; otherwise the empty list is passed
	 * on. The remote server is asked first, and its failure is only logged. Local devices are
	 * always started, and the method returns true.
	 */
	@Override
	public boolean startVoting(List<ITest> tests) {
		
		logger.info("\n\nHandling startVoting with list of tests");

		logger.config("Tests: " + tests.toString());

		// Fall back to the cached tests when none were given
		if (tests.size() == 0 && cachedTests != null) {
			tests = cachedTests;

			logger.info("The cached test was used with start voting! Test size: " + tests.size());
		}

		if (remoteServer != null && isAllowingRemoteSession) {
			if (!remoteServer.startVoting(tests)) {
				logger
						.severe("remoteServer failed to start vorting on the remote session.");
			}
		}

		for (ISrsDevice device : getSRSDevices()) {
			device.startVoting(tests);
		}

		return true;
	}

	/**
	 * Local devices start before the remote server; a remote failure is logged and does not change
	 * the result.
	 */
	@Override
	public boolean startVoting(IQuestion question) {
		
		logger.info("\n\n\nHandling startVoting with single question");

		logger.config("Question: " + question.toString());

		for (ISrsDevice device : getSRSDevices()) {

			device.startVoting(question);
		}

		startRemoteServerVoting(question);

		return true;
	}

	@Override
	public boolean endHomework() {
		for (ISrsDevice device : getSRSDevices()) {
			device.endHomework();
		}

		return true;
	}

	@Override
	public boolean startHomework(int numberOfQuestions) {
		
		logger.config("\n\nStarting homework with " + numberOfQuestions + "question(s).");

		for (ISrsDevice device : getSRSDevices()) {
			device.startHomework(numberOfQuestions);
		}

		return true;
	}

	@Override
	public void powerDownClickers() {
		logger.info("Handling powerDown");

		for (ISrsDevice device : getSRSDevices()) {
			device.powerDownClickers();
		}

	}

	public InputDeviceListModel getInputDeviceListModel() {
		return inputDeviceListModel;
	}

	/**
	 * Any change except CONNECTING or NO_CONNECTION_CHANGE queues fresh capabilities, so the
	 * subscribed client sees devices appear and disappear.
	 */
	@Override
	public void handleDeviceStateChanged(IDevice device,
			DeviceStateChange statusChange) {

		// On a connection change, publish the updated capabilities again

		if (!(statusChange == DeviceStateChange.CONNECTING || statusChange == DeviceStateChange.NO_CONNECTION_CHANGE)) {

			onIncomingData(SrsCapabilitiesFactory
					.getCapabilities(this.inputDeviceListModel));

		}

	}

	@Override
	public void activeDevice(IDevice device, TabletTransducer status)
			throws IOException {

	}

	/**
	 * Iterate through all the connected SRS devices and count the IR and RF
	 * receivers among them.
	 */
	public void resetProperties() {

		numberOfIRDevices = 0;
		numberOfRFDevices = 0;

		if (inputDeviceListModel != null) {
			for (ISrsDevice device : getSRSDevices()) {
				if (device instanceof SrsDevice) {
					if (device.getDeviceType().isIrReceiver()) {
						numberOfIRDevices++;
					} else if (device.getDeviceType().isRfReceiver()) {
						numberOfRFDevices++;
					}
				}
			}
		}
	}

	/**
	 * @return Number of IR receivers connected
	 */
	public int getConnectedIRSRSDevices() {
		return numberOfIRDevices;
	}
	
	 /**
	 * @return Number of RF receivers connected
	 */
	 public int getConnectedRFSRSDevices() {
		 return numberOfRFDevices;
	}

	/**
	 * A new roster replaces the session roster. An append when no roster exists yet is ignored.
	 * Always returns true.
	 */
	@Override
	public boolean buildRoster(Collection<IResponder> students,
			RosterType rosterType, boolean isNewRoster) {

		if (isNewRoster) {
			sessionRoster = new MappedRoster(students, rosterType);
			logger.info("Building this session roster! Student size: "
					+ sessionRoster.size());

		} else if (sessionRoster != null) {
			sessionRoster.addAll(students);
			logger
					.info("Appending student list to the current session roster! Student size: "
							+ sessionRoster.size());
		}

		return true;
	}

	/**
	 * Pads the cache with empty Tests up to the index; with an empty cache and index 2, three
	 * Tests are created and the questions go into the third. A new test replaces any existing
	 * questions at that index. An append is ignored when the index is out of range or questions is
	 * null.
	 */
	@Override
	public boolean buildTests(int index, List<IQuestion> questions,
			boolean isNewTest) {

		if (isNewTest) {
			if (cachedTests == null) {
				cachedTests = new ArrayList<ITest>();
			}

			while (index >= cachedTests.size()) {
				Test test = new Test();
				cachedTests.add(test);
			}

			// The cast holds because every entry in cachedTests is created in this method.
			Test test = (Test) cachedTests.get(index);
			if (test.getQuestions().size() > 0)
				test.getQuestions().clear();

			test.addAll(questions);

			logger.info("Building a new test index [" + index + "] with "
					+ questions.size() + " questions!");

		} else if (cachedTests != null && index < cachedTests.size()
				&& questions != null) {
			((Test) cachedTests.get(index)).addAll(questions);

			logger.info("Appending " + questions.size()
					+ " questions to test index: " + index);
		}

		if (cachedTests != null) {
			for (int i = 0; i < cachedTests.size(); i++) {
				logger.config("Test [" + i + "] has "
						+ cachedTests.get(i).getQuestions().size()
						+ " questions!");
			}
		} else {
			logger.config("cachedTests is null.");
		}

		return true;
	}

	@Override
	public MappedRoster getSessionRoster() {
		return sessionRoster;
	}

	/**
	 * Passing the current roster does nothing. Any other roster is wrapped if needed, and the
	 * splitter is always rebuilt and applied across the current devices, whatever the roster type.
	 */
	public void setSessionRoster(IRoster roster) {
		if (sessionRoster != roster) {
			if (roster instanceof MappedRoster) {
				sessionRoster = (MappedRoster) roster;
			} else {
				sessionRoster = new MappedRoster(roster);
			}

			RosterSplitterStrategy strategy = RosterSplitterStrategyFactory
					.createStrategy(roster);
			splitter = new RosterSplitter(strategy);
			splitter.split(sessionRoster, getSRSDevices());
		}
	}

	/**
	 * Under joinLock. An unknown clicker is added with pad -1 only when such joins are allowed and
	 * the packet is not a ping; the method returns false only in that case. The responder is then
	 * routed through the splitter to the receiver that owns its roster; without a splitter, no
	 * device is notified.
	 */
	public boolean onJoin(ISrsDeviceIO srsDeviceIO, Join join) {
		synchronized (joinLock) {

			logger
					.info("Got a join packet from a "
							+ srsDeviceIO.getDeviceType().getDisplayName()
							+ ", "
							+ join.getKeypadType()
							+ " at channel "
							+ srsDeviceIO.getConfiguration().getBaseChannel());
			boolean inRoster = true;
			Responder student = findStudentInRoster(join);

			if (student == null && isEnableResponderJoinsAbsentFromRoster() && !join.getType().isPing()) {
				logger.info("Student NOT in the roster. Adding student to the roster!");
				student = new Responder(join.getClickerId(), -1);
				if (sessionRoster == null) {
					sessionRoster = new MappedRoster();
				}
				sessionRoster.add(student);
				inRoster = false;
			}
			
			if (student != null) {

				student.setStudentId(join.getStudentId());
				student.setClickerMode(join.getClickerMode());
				
				if (splitter != null) {
					try {
						
						IRoster roster = splitter.mapStudentToReceiver(student, srsDeviceIO);
						if (roster != null) {
							ISrsDeviceIO deviceIO = ((MappedRoster)roster).getOwner();
							if (deviceIO != null) {
								deviceIO.onJoin(student, inRoster, join.getType());
							}
						}
					} catch (IllegalDeviceStateException ex) {
						// A device in an illegal state is logged and skipped; the join still
						// counts as handled, and the roster change stays.
						logger.warning(ex.getMessage());
					}
				}
			}
			return inRoster;
		}
	}
	
	/**
	 * Returns true when the serial is in the roster, or when a TurningDeviceIO allows absent
	 * responders and a new responder is added. The first time a responder is validated, the device
	 * gets a CONFIRMATION join and the responder is marked joined, so later calls do not confirm
	 * it again.
	 */
	@Override
	public boolean isValidStudent(ISrsDeviceIO srsDeviceIO, String clickerSerial,
			String studentName) {
		boolean isValidStudent = false;
		
		Responder student = findStudentInRoster(clickerSerial, studentName);
		if (student != null) {
			
			// The student is IN the roster
			logger.config("student found in roster.");
			isValidStudent = true;
		} else if (srsDeviceIO instanceof TurningDeviceIO
				&& ((TurningDeviceIO)srsDeviceIO).getSessionConfiguration() != null
				&& ((TurningDeviceIO)srsDeviceIO).getSessionConfiguration().isEnableResponderJoinsAbsentFromRoster()) {

			student = new Responder();
			// Roster keys are upper-case, so the serial is normalized before storing to match
			// later lookups.
			student.setClickerId(clickerSerial.toUpperCase());
			if (studentName != null) {
				student.setStudentId(studentName);				
			} else {
				student.setStudentId(clickerSerial);
			}
				
			sessionRoster.add(student);
			isValidStudent = true;
		}

		// join and confirm the device if the student is valid and was newly added or hasn't joined yet
		if (isValidStudent && (srsDeviceIO != null) && !student.isJoined()) {
			
			srsDeviceIO.onJoin(student, true, JoinType.CONFIRMATION);
			student.setJoined(true);
		}
		
		return isValidStudent;
	}

	@Override
	public void onJoinConfigurationCompleted() {
	}

	@Override
	public RosterSplitter getRosterSplitter() {
		return this.splitter;
	}

	/**
	 * Looks up the upper-cased serial and, on a hit, overwrites the student ID with the name, or
	 * with the serial when the name is null. Expects sessionRoster to be set.
	 */
	private Responder findStudentInRoster(String serialNumber, String studentName) {
		Responder student = null;

		student = (Responder) sessionRoster.get(serialNumber.toUpperCase());
 
		if (student != null) {
			if (studentName != null) {
				student.setStudentId(studentName);
			} else {
				student.setStudentId(serialNumber);
			}
		}
		
		return student;
	}

	/**
	 * The same upper-cased lookup without changing the responder.
	 */
	public Responder findStudentInRoster(String serialNumber) {
		Responder student = null;
		student = (Responder) sessionRoster.get(serialNumber.toUpperCase());
		return student;
	}

	/**
	 * Tries the join's clicker ID in each clicker mode's serial format, and the first hit wins.
	 * When the matching key differs from the packet's ID, the responder takes the packet's values
	 * and is moved to the new key, both in the session roster and in its receiver's split roster.
	 */
	private Responder findStudentInRoster(Join join) {
		// look the clicker up under each clicker mode's serial number format
		Responder student = null;
		if (sessionRoster == null) {
			return null;
		}
		for (ClickerMode mode : ClickerMode.CLICKER_MODES()) {
			String clickerSerial = Gen3ReceiverDeviceIO.convertSerialNumber(join.getClickerId(), mode);
			student = (Responder) sessionRoster.get(clickerSerial);
			// break when a responder is found
			if (student != null) {
				// if clicker id has been converted then 
				//    also change the Responders roster
				if (! clickerSerial.equals(join.getClickerId())) {
					student.setClickerId(join.getClickerId());
					student.setClickerMode(join.getClickerMode());
					student.setStudentId(join.getStudentId());
					
					// recreate the roster entry with the ID that is used by the packets
					sessionRoster.add(student);
					// delete the converted clicker id
					sessionRoster.remove(clickerSerial);

					// recreate roster entries ...
					if (splitter != null) {
						// Any failure while updating the split roster is ignored, so a join still
						// resolves to the responder already found.
						try {
							MappedRoster rosterMap = (MappedRoster) splitter.mapStudentToReceiver(student);
							rosterMap.add(student);
							rosterMap.remove(clickerSerial);
						} catch (Exception e) { 
							// in case of exceptions don't break or shut down the Thread
						}
					}
				}
				break;
			}
				
		}
		
		return student;
	}
	
	public Object getJoinLock() {
		return joinLock;
	}

	/**
	 * Stops without restarting; anything queued afterwards waits until endClass or endVoting
	 * starts a new thread.
	 */
	public void stopTransmitProcessorThread() {
		transmitProcessorThread.stop();
	}

	/**
	 * Owns the unbounded outgoing queue and at most one worker thread at a time. It can be
	 * restarted, and the flag together with the thread-identity check makes sure only the newest
	 * worker keeps processing.
	 */
	private class DataProcessorThread implements Runnable {

		private volatile boolean processDataPacket = false;
		private volatile Thread dataProcessorThread;

		private BlockingQueue<Object> objectQueue;
		private String name;

		public DataProcessorThread(String name) {

			objectQueue = new LinkedBlockingQueue<Object>();
			this.name = name;
		}

		/**
		 * The queue has no capacity limit, so put does not block; if it fails anyway, the value is
		 * logged and dropped.
		 */
		public void add(Object value) {
			try {

				objectQueue.put(value);
			} catch (Exception e) {

				logger
						.info("Unexpected exception while adding an object to the queue!"
								+ e.getMessage());
			}
		}

		/**
		 * Queues each element separately, whereas add(list) queues the list as one item that
		 * broadcastData then sends element by element.
		 */
		public void addAll(List<Object> list) {
			objectQueue.addAll(list);
		}
		
		public void clear() {
			objectQueue.clear();
		}

		private boolean isCurrentThread() {
			return processDataPacket && Thread.currentThread() == dataProcessorThread;
		}

		/**
		 * Any running worker is stopped first; the thread is a daemon, so it does not keep the JVM
		 * alive.
		 */
		public void start() {
			if (this.dataProcessorThread != null)
				stop();

			this.dataProcessorThread = new Thread(this, name);
			this.dataProcessorThread.setDaemon(true);

			processDataPacket = true;
			this.dataProcessorThread.start();
		}

		/**
		 * The flag is cleared before the join, so both run and a batch in broadcastData exit their
		 * loops. After up to 5 s the queue is cleared, even if the old thread is still running.
		 */
		public void stop() {
			if (dataProcessorThread != null) {
				try {
					processDataPacket = false;
					dataProcessorThread.join(5000);
					objectQueue.clear();
				} catch (Exception e) {
					logger
							.info("Interrupted while attempting to shut down DataProcessorThread"
									+ e.getMessage());
				}
				dataProcessorThread = null;
			}
		}

		/**
		 * Polling with a 1 ms timeout rechecks the running state about every millisecond.
		 * Exceptions are logged and the loop continues, so one bad object does not stop delivery.
		 */
		public void run() {
			int sleepMillis = 1;
			while (isCurrentThread()) {
				try {
					Object o = objectQueue.poll(sleepMillis, TimeUnit.MILLISECONDS);
					if(o != null) {
						broadcastData(o);
					}
				} catch (Exception e) {

					logger
							.info("Exception occured when processing message queue"
									+ e.getMessage());
				}
			} // end while
		}
	}

	// Test helpers: fill the transmit queue with generated packets

	private void testFillQwithJoins() {
		// Queues 4000 joins as one list item, with IDs made by prefixing "000"; for example, i =
		// 12 gives "00012".
		List<Object> list = new ArrayList<Object>();
		Join join;
		for (int i = 0; i < 4000; ++i) {
			join = new Join();
			join.setClickerId("000" + i);
			join.setKeypadType(KeypadType.PRS_RF);
			list.add(join);
		}

		transmitProcessorThread.add(list);
	}

	private void testFillQwithResponses() {
		// Joins are queued before responses, so a client receives all 4000 joins before the
		// responses, whose pad IDs run from 1 to 4000.
		testFillQwithJoins();

		List<Object> list = new ArrayList<Object>();
		Response response;

		for (int i = 0; i < 4000; ++i) {
			response = new Response();
			response.setClickerId("000" + i);
			response.setPadID(i + 1);
			response.setConfidence(LevelType.MEDIUM);
			response.setKeypadType(KeypadType.PRS_RF);
			response.setTestVersion(2);
			response.setVote("A");

			list.add(response);
		}

		transmitProcessorThread.add(list);
	} 

	/**
	 * Voting and the class are ended only when a class is running. The client reference is then
	 * dropped without being closed, and the next subscribe installs a new one.
	 */
	public void clientDisconnected() {
		// end the class
		logger.info(String.format("Calling Thread (%s): Client Connection to DM has been disconnected.", 
				Thread.currentThread().getName()));
		if (isClassRunning()) {
			endVoting();
			endClass();
		}		
		
		// clean up the service client
		receiverServiceClient = null;
	}
	
}
