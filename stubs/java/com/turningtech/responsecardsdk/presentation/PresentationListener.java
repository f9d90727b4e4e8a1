/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.presentation;

import com.turningtech.responsecardsdk.Device;
import com.turningtech.responsecardsdk.Participant;
import com.turningtech.responsecardsdk.PresenterCardCommand;
import com.turningtech.responsecardsdk.Response;

public interface PresentationListener {
	void responseReceivedEvent(Response response);
	void participantMessageReceivedEvent(Device device, String message);
	void presenterCardCommandReceivedEvent(Device device, PresenterCardCommand command);
	boolean isValidParticipantLogin(Device device, Participant participant);
}
