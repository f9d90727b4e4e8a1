/*
 * Start-class message that adds one optional session configuration element to the roster. The
 * two-argument constructor replaces a null configuration with a default SessionConfiguration and
 * otherwise builds a new SessionConfiguration from the one given.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.SessionConfiguration;

import java.util.logging.Logger;

import org.simpleframework.xml.Element;

public class StartClassWithSessionConfigMessage extends StartClassMessage {

	private static final Logger logger = Logger.getLogger(StartClassWithSessionConfigMessage.class.getName());

	@Element(required = false)
	private ISessionConfiguration config;

	public StartClassWithSessionConfigMessage() {
		super();
	}

	/**
	 * Sets only the roster; config stays null, so getClassConfig returns null.
	 */
	public StartClassWithSessionConfigMessage(IRoster roster) {
		super(roster);
	}
	
	public StartClassWithSessionConfigMessage(IRoster roster, ISessionConfiguration classConfig) {
		super(roster);
		if (classConfig == null) {
			logger.info("ClassConf is null! Creating a default ISrsClassConfiguration");
			this.config = new SessionConfiguration();
		} else {
			this.config = new SessionConfiguration(classConfig);
		}
	}
	
	public ISessionConfiguration getClassConfig() {
		return config;
	}

}
