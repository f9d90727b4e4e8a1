/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.selfpaced;

import com.turningtech.responsecardsdk.internal.Question;

import java.util.List;

public interface QuestionList {
	String getDescription();
	List<Question> getQuestions();
}
