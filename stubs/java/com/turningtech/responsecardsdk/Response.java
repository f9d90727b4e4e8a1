/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk;

/** One answer from a device; the question index is set for self-paced answers only. */
public class Response {
	private final Device device;
	private final String response;
	private final Integer questionIndex;
	private Participant participant;

	public Response(Device device, String response, Integer questionIndex) {
		this.device = device;
		this.response = response;
		this.questionIndex = questionIndex;
	}
	public Device getDevice() { return device; }
	public String getResponse() { return response; }
	public Integer getQuestionIndex() { return questionIndex; }
	public Participant getParticipant() { return participant; }
	public void setParticipant(Participant participant) { this.participant = participant; }
}
