/*
 * Builds the roster from the message's students, type and new-roster flag; on failure the client
 * gets no reply.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.BuildRosterMessage;

public class BuildRosterMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		BuildRosterMessage msg = (BuildRosterMessage) message;
		reply(getSrsService().buildRoster(msg.getStudents(), msg.getType(), msg.isNewRoster()));
	}
}
