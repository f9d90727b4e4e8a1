package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.IVClickerSessionConfiguration;

/** Starts a class that may also run as a remote (virtual clicker) session. */
public interface IVClickerService {
	/**
	 * The remote server, session name and credentials come from the IVClickerSessionConfiguration.
	 */
	boolean startClass(IRoster roster, IVClickerSessionConfiguration config);
	boolean startClass(IRoster roster, ISessionConfiguration sessionConfig, IVClickerSessionConfiguration vClickerConfig);
}
