/*
 * Start-class message that carries both a session configuration and a vClicker session
 * configuration alongside the roster handled by StartClassMessage. The three-argument constructor
 * passes the roster up, then fills each configuration through its private setter. Each setter puts
 * in a default instance for null and otherwise builds a new configuration from the one given.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.IVClickerSessionConfiguration;
import zalritia.dm.deviceapi.xml.SessionConfiguration;
import zalritia.dm.deviceapi.xml.VClickerSessionConfiguration;

import java.util.logging.Logger;

import org.simpleframework.xml.Element;

public class StartClassWithAllConfigMessage extends StartClassMessage {

	private static final Logger logger = Logger.getLogger(StartClassWithAllConfigMessage.class.getName());

	/**
	 * Both configuration elements are optional, so a deserialized message may hold null for either
	 * one.
	 */
	@Element(required = false)
	private ISessionConfiguration config;
	
	@Element(required = false)
	private IVClickerSessionConfiguration vconfig;

	public StartClassWithAllConfigMessage() {
		super();
	}

	/**
	 * Sets only the roster; both configurations stay null.
	 */
	public StartClassWithAllConfigMessage(IRoster roster) {
		super(roster);
	}
	
	public StartClassWithAllConfigMessage(IRoster roster, ISessionConfiguration sessionConfig, IVClickerSessionConfiguration vclickerConfig) {
		super(roster);
		// Runs after super(roster), so the roster is already in place when the configurations are
		// set.
		setSessionConfig(sessionConfig);
		setVClickerSessionConfig(vclickerConfig);
	}
	
	public ISessionConfiguration getSessionConfig() {
		return config;
	}
	
	public IVClickerSessionConfiguration getVClickerSessionConfig() {
		return vconfig;
	}

	private void setSessionConfig(ISessionConfiguration sessionConfig) {
		if (sessionConfig == null) {
			logger.info("ClassConf is null! Creating a default SessionConfiguration");
			this.config = new SessionConfiguration();
		} else {
			this.config = new SessionConfiguration(sessionConfig);
		}
	}
	
	private void setVClickerSessionConfig(IVClickerSessionConfiguration vclickerConfig) {
		if (vclickerConfig == null) {
			logger.info("ClassConf is null! Creating a default VClickerSessionConfiguration");
			this.vconfig = new VClickerSessionConfiguration();
		} else {
			this.vconfig = new VClickerSessionConfiguration(vclickerConfig);
		}
	}
	
}
