/*
 * Pauses voting; OK is sent only if the service reports success.
 */
package zalritia.dm.clientmessagehandlers;

public class PauseVotingMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		reply(getSrsService().pauseVoting());
	}
}
