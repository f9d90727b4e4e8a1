/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.selfpaced;

/** A self-paced test run on the receivers of its setting. */
public class SelfPaced {
	private SelfPacedSetting setting;
	private boolean loginsStarted, questionsStarted;

	public void setSelfPacedSetting(SelfPacedSetting setting) { this.setting = setting; }
	public void startLogins() { loginsStarted = true; }
	public void stopLogins() { loginsStarted = false; }
	public void startQuestions() { questionsStarted = true; }
	public void stopQuestions() { questionsStarted = false; }
}
