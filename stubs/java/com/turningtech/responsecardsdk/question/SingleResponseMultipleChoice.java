/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.question;

public class SingleResponseMultipleChoice extends MultipleChoice {
	private final int answerChoiceCount;

	public SingleResponseMultipleChoice() { this(MultipleChoiceType.ALPHA, 10); }
	public SingleResponseMultipleChoice(MultipleChoiceType type, int answerChoiceCount) {
		super(type);
		this.answerChoiceCount = answerChoiceCount;
	}
	public int getAnswerChoiceCount() { return answerChoiceCount; }
}
