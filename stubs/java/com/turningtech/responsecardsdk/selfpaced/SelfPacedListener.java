/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.selfpaced;

import com.turningtech.responsecardsdk.Device;
import com.turningtech.responsecardsdk.Participant;
import com.turningtech.responsecardsdk.Response;

import java.util.List;

public interface SelfPacedListener {
	void responseReceivedEvent(Response response);
	void finalSendEvent(Device device, List<Response> responses);
	DisplayMessage getFinalMessage(Device device);
	DisplayMessage getInitialMessage(Device device);
	SelfPacedMode loginInitiatedEvent(Device device);
	String selfPacedTokenEvent(Device device, String token);
	boolean isValidParticipant(Device device, Participant participant);
	boolean isValidVersion(Device device, String version);
	QuestionList getQuestionList(Device device);
	void waitingToStartEvent(Device device);
	void loginCancelledEvent(Device device);
	void startingQuestionsEvent(Device device);
}
