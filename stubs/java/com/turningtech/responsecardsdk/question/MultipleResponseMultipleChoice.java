/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.question;

public class MultipleResponseMultipleChoice extends MultipleChoice {
	public MultipleResponseMultipleChoice(MultipleChoiceType type, boolean allowDuplicates, int responseCount) {
		super(type);
	}
}
