/*
 * Resumes voting; OK is sent only if the service reports success.
 */
package zalritia.dm.clientmessagehandlers;

public class ResumeVotingMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		reply(getSrsService().resumeVoting());
	}
}
