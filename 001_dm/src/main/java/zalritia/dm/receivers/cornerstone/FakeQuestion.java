/*
 * Returns a fixed multiple-choice question for tests: id 7, 30 seconds allowed and remaining, and
 * all of the correct answers A and C required. Only the choice list varies, through
 * setQuestionChoices.
 */
package zalritia.dm.receivers.cornerstone;

import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IQuestionChoice;
import zalritia.dm.deviceapi.xml.QuestionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test question: a multiple choice with answers A and C, its choices set by the test. */
public class FakeQuestion implements IQuestion {
	/**
	 * Starts as an empty list; the setter stores the caller's list itself, and getChoices returns
	 * that same object.
	 */
	private List<IQuestionChoice> choices = new ArrayList<IQuestionChoice>();

	public void setQuestionChoices(List<IQuestionChoice> choices) {
		this.choices = choices;
	}

	public List<String> getCorrectAnswers() {
		// A new list on each call, so callers may change it freely.
		return new ArrayList<String>(Arrays.asList("A", "C"));
	}

	public int getCustomKeypadMask() {
		return 0;
	}

	public AnswerFormat getAnswerFormat() {
		return AnswerFormat.ALPHA;
	}

	public QuestionType getType() {
		return QuestionType.MULTIPLE_CHOICE;
	}

	public String getStem() {
		return "Which of these are prime numbers?";
	}

	public List<IQuestionChoice> getChoices() {
		return choices;
	}

	public int getId() {
		return 7;
	}

	public boolean requiresAllCorrect() {
		return true;
	}

	public boolean isTemporary() {
		return false;
	}

	public int getNumberOfChances() {
		return 1;
	}

	public Double getTimeAllowed() {
		return Double.valueOf(30);
	}

	public Double getTimeRemaining() {
		return Double.valueOf(30);
	}
}
