/*
 * Builds the tests at the message's index from its questions; the client hears OK only on success.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.BuildTestsMessage;

public class BuildTestsMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		BuildTestsMessage msg = (BuildTestsMessage) message;
		reply(getSrsService().buildTests(msg.getTestIndex(), msg.getQuestions(), msg.isNewTest()));
	}
}
