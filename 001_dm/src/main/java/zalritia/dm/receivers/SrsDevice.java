/*
 * Wraps a receiver's IO as a device. Session and voting calls go out to the IO, and data the IO
 * reports comes back through onIncomingData. onIncomingData passes each item first to the
 * ReceiverServiceManager singleton and then to each registered listener. setDeviceIO wires the two
 * directions together: it makes this device the IO's keypad listener and, when the connection is
 * already up, starts the input thread. The instructor clicker settings are XML-mapped fields with
 * no behaviour of their own.
 */
package zalritia.dm.receivers;

import zalritia.dm.Device;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * A clicker receiver. Session calls go to its IO; the keypad data the IO reports (responses,
 * joins, broadcast info) goes to the ReceiverServiceManager and to the added listeners. Its
 * input thread polls the IO for frames.
 */
public class SrsDevice extends Device implements ISrsDevice, IIncomingDataListener<Object> {
	private static final Logger logger = Logger.getLogger(SrsDevice.class.getName());

	/**
	 * Optional in the Simple XML mapping: when the element is absent the field keeps its default
	 * of false.
	 */
	@Element(required = false)
	private boolean enableInstructorClicker;

	/**
	 * Also optional; an absent element leaves the empty-string default in place.
	 */
	@Element(required = false)
	private String instructorClickerId = "";

	/**
	 * Copy-on-write, so onIncomingData iterates over a snapshot: a listener added or removed
	 * during a dispatch does not affect the pass already running.
	 */
	private final List<IIncomingDataListener<Object>> keypadDataListeners = new CopyOnWriteArrayList<IIncomingDataListener<Object>>();

	protected SrsDevice() {
	}

	public SrsDevice(int deviceId, String deviceUrl) {
		super(deviceId, deviceUrl);
	}

	/**
	 * Returns null, rather than throwing, when no IO is set or the IO is of another kind;
	 * processInput, getConfiguration and configureReceiver do nothing in that case.
	 */
	private ISrsDeviceIO getSrsDeviceIO() {
		return deviceIO instanceof ISrsDeviceIO ? (ISrsDeviceIO) deviceIO : null;
	}

	@Override
	public void setDeviceIO(IDeviceIO deviceIO) {
		// The superclass stores the IO first, so deviceIO already holds the new IO when the lines
		// below run.
		super.setDeviceIO(deviceIO);
		if (deviceIO instanceof ISrsDeviceIO) {
			((ISrsDeviceIO) deviceIO).setKeypadDataListener(this);
			// Without a live connection the thread is not started here, and an IO of another kind
			// gets neither the listener nor the thread.
			if (getConnection() != null && getConnection().isConnected()) {
				startProcessInputThread();
			}
		}
	}

	public void onIncomingData(Object data) {
		// The manager always receives an item before the registered listeners do.
		ReceiverServiceManager.getInstance().onIncomingData(data);
		for (IIncomingDataListener<Object> listener : keypadDataListeners) {
			listener.onIncomingData(data);
		}
	}

	public void addKeypadDataListener(IIncomingDataListener<Object> listener) {
		// Uses equals to reject a listener that is already present, so adding it twice still gives
		// one call per item.
		if (!keypadDataListeners.contains(listener)) {
			keypadDataListeners.add(listener);
		}
	}

	public void removeKeypadDataListener(IIncomingDataListener<Object> listener) {
		keypadDataListeners.remove(listener);
	}

	/** Reads one frame if the IO has one and hands it back to the IO to decode. */
	@Override
	@SuppressWarnings("unchecked")
	public void processInput() throws IOException {
		ISrsDeviceIO io = getSrsDeviceIO();
		if (io != null && io.hasInput()) {
			byte[] message = io.getMessage();
			// An empty or null frame, or an IO that is not itself a listener, is dropped; the
			// unchecked cast relies on such an IO accepting byte arrays.
			if (message != null && message.length > 0 && io instanceof IIncomingDataListener) {
				((IIncomingDataListener<byte[]>) io).onIncomingData(message);
			}
		}
	}

	@Override
	public boolean isPresenter() {
		return isPresenter;
	}

	@Override
	public void setIsPresenter(boolean on) {
		isPresenter = on;
	}

	public ISrsConfiguration getConfiguration() {
		ISrsDeviceIO io = getSrsDeviceIO();
		return io == null ? null : io.getConfiguration();
	}

	public void configureReceiver() {
		ISrsDeviceIO io = getSrsDeviceIO();
		// Skipped when unconnected; an IOException is logged at WARNING with the device URL and
		// not rethrown.
		if (io != null && isConnected()) {
			try {
				io.configureReceiver();
			} catch (IOException e) {
				logger.log(Level.WARNING, "Could not configure receiver " + getDeviceUrl(), e);
			}
		}
	}

	public boolean isEnableInstructorClicker() {
		return enableInstructorClicker;
	}

	public void setEnableInstructorClicker(boolean enable) {
		this.enableInstructorClicker = enable;
	}

	public String getInstructorClickerId() {
		return instructorClickerId;
	}

	public void setInstructorClickerId(String instructorClickerId) {
		this.instructorClickerId = instructorClickerId;
	}

	/**
	 * Session calls from here on forward to the receiver IO and return its result unchanged; they
	 * expect an ISrsDeviceIO to have been set.
	 */
	public boolean startClass(IRoster roster, ISessionConfiguration sessionConfiguration) {
		return getSrsDeviceIO().startClass(roster, sessionConfiguration);
	}

	public boolean endClass() {
		return getSrsDeviceIO().endClass();
	}

	public boolean startVoting(List<ITest> tests) {
		return getSrsDeviceIO().startVoting(tests);
	}

	public boolean startVoting(IQuestion question) {
		return getSrsDeviceIO().startVoting(question);
	}

	public boolean endVoting() {
		return getSrsDeviceIO().endVoting();
	}

	public boolean pauseVoting() {
		return getSrsDeviceIO().pauseVoting();
	}

	public boolean resumeVoting() {
		return getSrsDeviceIO().resumeVoting();
	}

	public boolean startHomework(int numberOfQuestions) {
		return getSrsDeviceIO().startHomework(numberOfQuestions);
	}

	public boolean endHomework() {
		return getSrsDeviceIO().endHomework();
	}

	public void powerDownClickers() {
		getSrsDeviceIO().powerDownClickers();
	}

	public void setQuestionTimeRemaining(double timeRemaining) {
		getSrsDeviceIO().setQuestionTimeRemaining(timeRemaining);
	}
}
