/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.selfpaced;

import com.turningtech.responsecardsdk.receiver.Receiver;

import java.util.List;

public class SelfPacedSetting {
	final List<Receiver> receivers;
	final UserIdPromptMode userIdPrompt;
	final KeypadInputMode userIdInputMode, versionInputMode;
	final boolean versionPrompt, initialMessage;
	final FinalMessageMode finalMessage;

	SelfPacedSetting(SelfPacedSettingBuilder b) {
		receivers = b.receivers;
		userIdPrompt = b.userIdPrompt;
		userIdInputMode = b.userIdInputMode;
		versionInputMode = b.versionInputMode;
		versionPrompt = b.versionPrompt;
		initialMessage = b.initialMessage;
		finalMessage = b.finalMessage;
	}
	public List<Receiver> getReceivers() { return receivers; }
}
