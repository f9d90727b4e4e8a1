/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.presentation;

import com.turningtech.responsecardsdk.internal.Question;

/** One question asked live on the receivers of its setting. */
public class Presentation {
	private PresentationSetting setting;
	private Question question;
	private boolean started, requireLogins, requestCustomId;

	public void setPresentationSetting(PresentationSetting setting) { this.setting = setting; }
	public void setQuestion(Question question) { this.question = question; }
	public Question getQuestion() { return question; }
	public void start() { started = true; }
	public void stop() { started = false; }
	public boolean isStarted() { return started; }
	public boolean isRequireParticipantLoginsSupported() { return true; }
	public boolean isRequestCustomIdSupported() { return true; }
	public void enableRequireParticipantLogins() { requireLogins = true; }
	public void disableRequireParticipantLogins() { requireLogins = false; }
	public void enableRequestCustomId() { requestCustomId = true; }
	public void disableRequestCustomId() { requestCustomId = false; }
}
