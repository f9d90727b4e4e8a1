package zalritia.dm.receivers.gen2;

import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.MappedRoster;
import zalritia.dm.receivers.RosterSplitter;

/** Told of the joins a receiver hears; it decides who may join and keeps the session roster. */
public interface IJoinListener {
	/** Handles a join; true when the clicker was in the roster. */
	boolean onJoin(ISrsDeviceIO srsDeviceIO, Join join);
	/** True when the clicker (or the student logging in on it) belongs in the session. */
	boolean isValidStudent(ISrsDeviceIO srsDeviceIO, String clickerSerial, String studentName);
	/** The receiver has taken its join settings. */
	void onJoinConfigurationCompleted();
	RosterSplitter getRosterSplitter();
	MappedRoster getSessionRoster();
}
