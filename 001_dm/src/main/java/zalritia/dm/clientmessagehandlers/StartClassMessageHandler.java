/*
 * Routes the three start-class message kinds to the matching startClass call and replies OK only
 * when the service reports success; on failure only a warning is logged.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.StartClassWithAllConfigMessage;
import zalritia.dm.deviceapi.xml.messages.StartClassWithSessionConfigMessage;
import zalritia.dm.deviceapi.xml.messages.StartClassWithVClickerConfigMessage;

/**
 * Starts the class with the configurations the message kind carries.
 */
public class StartClassMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		// The all-config kind is tested first; it is the only kind that passes both a session
		// configuration and a vClicker configuration.
		if (message instanceof StartClassWithAllConfigMessage) {
			StartClassWithAllConfigMessage msg = (StartClassWithAllConfigMessage) message;
			reply(getSrsService().startClass(msg.getRoster(), msg.getSessionConfig(), msg.getVClickerSessionConfig()));
		} else if (message instanceof StartClassWithVClickerConfigMessage) {
			StartClassWithVClickerConfigMessage msg = (StartClassWithVClickerConfigMessage) message;
			reply(getSrsService().startClass(msg.getRoster(), msg.getClassConfig()));
		} else {
			StartClassWithSessionConfigMessage msg = (StartClassWithSessionConfigMessage) message;
			reply(getSrsService().startClass(msg.getRoster(), msg.getClassConfig()));
		}
	}
}
