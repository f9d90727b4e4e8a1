package zalritia.dm.receivers.gen2;

import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.receivers.MappedRoster;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the joins of a Gen2 HE class: sends the roster to the base when the class starts and again
 * every "msecs between join batches", and passes the joins the base hears to the join listener.
 */
public class JoinManager {
	private static final Logger logger = Logger.getLogger(JoinManager.class.getName());

	private final Gen2RfSrsDeviceIO deviceIO;
	private final IJoinListener listener;
	private Timer timer;

	public JoinManager(Gen2RfSrsDeviceIO deviceIO, IJoinListener listener) {
		this.deviceIO = deviceIO;
		this.listener = listener;
	}

	public synchronized void start(final MappedRoster roster) throws IOException {
		// Stopping first means a restart never leaves two timers resending.
		stop();
		// The first send runs on the calling thread, so its IOException reaches startClass. Timer
		// resends only log failures.
		deviceIO.sendRoster(roster.getResponders());
		listener.onJoinConfigurationCompleted();
		// The period must be positive, or Timer.schedule throws IllegalArgumentException.
		long period = deviceIO.getConfiguration().getMsecsBetweenJoinBatches();
		timer = new Timer("Gen2 Join Manager", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					deviceIO.sendRoster(roster.getResponders());
				} catch (IOException e) {
					logger.log(Level.WARNING, "Could not resend the roster", e);
				}
			}
		}, period, period);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void onJoin(Join join) {
		// The listener's result is not used.
		listener.onJoin(deviceIO, join);
	}
}
