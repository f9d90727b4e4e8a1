package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.StartVotingMessage;

public class StartVotingMessageHandler extends SrsMessageHandler {

	/**
	 * A message with tests, or one asking for the cached tests, votes on tests; otherwise on its
	 * single question.
	 */
	@Override
	public void execute() {
		StartVotingMessage msg = (StartVotingMessage) message;
		// Empty tests with the cache flag still take the tests path, and the question is then
		// ignored.
		if (!msg.getTests().isEmpty() || msg.isUseCache()) {
			reply(getSrsService().startVoting(msg.getTests()));
		} else {
			reply(getSrsService().startVoting(msg.getQuestion()));
		}
	}
}
