/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.selfpaced;

import com.turningtech.responsecardsdk.receiver.Receiver;

import java.util.List;

public class SelfPacedSettingBuilder {
	SelfPacedListener listener;
	List<Receiver> receivers;
	UserIdPromptMode userIdPrompt = UserIdPromptMode.OFF;
	KeypadInputMode userIdInputMode, versionInputMode;
	boolean versionPrompt, initialMessage;
	FinalMessageMode finalMessage = FinalMessageMode.OFF;

	public void setSelfPacedListener(SelfPacedListener listener) { this.listener = listener; }
	public void setReceivers(List<Receiver> receivers) { this.receivers = receivers; }
	public void setDisplayUserIdPrompt(UserIdPromptMode mode) { this.userIdPrompt = mode; }
	public void setUserIdKeypadInputMode(KeypadInputMode mode) { this.userIdInputMode = mode; }
	public void setDisplayVersionPrompt(boolean prompt) { this.versionPrompt = prompt; }
	public void setVersionKeypadInputMode(KeypadInputMode mode) { this.versionInputMode = mode; }
	public void setDisplayInitialMessage(boolean show) { this.initialMessage = show; }
	public void setDisplayFinalMessage(FinalMessageMode mode) { this.finalMessage = mode; }
	public SelfPacedSetting build() { return new SelfPacedSetting(this); }
}
