/*
 * Start-class message that adds one optional vClicker session configuration element to the roster.
 * The two-argument constructor replaces a null configuration with a default
 * VClickerSessionConfiguration and otherwise builds a new one from the configuration given.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.IVClickerSessionConfiguration;
import zalritia.dm.deviceapi.xml.VClickerSessionConfiguration;

import java.util.logging.Logger;

import org.simpleframework.xml.Element;

public class StartClassWithVClickerConfigMessage extends StartClassMessage {

	private static final Logger logger = Logger.getLogger(StartClassWithVClickerConfigMessage.class.getName());

	@Element(required = false)
	private IVClickerSessionConfiguration config;

	public StartClassWithVClickerConfigMessage() {
		super();
	}

	/**
	 * Sets only the roster; config stays null, so getClassConfig returns null.
	 */
	public StartClassWithVClickerConfigMessage(IRoster roster) {
		super(roster);
	}
	
	public StartClassWithVClickerConfigMessage(IRoster roster, IVClickerSessionConfiguration classConfig) {
		super(roster);
		if (classConfig == null) {
			logger.info("ClassConf is null! Creating a default VClickerSessionConfiguration");
			this.config = new VClickerSessionConfiguration();
		} else {
			this.config = new VClickerSessionConfiguration(classConfig);
		}
	}
	
	public IVClickerSessionConfiguration getClassConfig() {
		return config;
	}
	
}
