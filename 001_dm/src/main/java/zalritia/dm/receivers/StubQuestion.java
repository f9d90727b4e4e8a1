/*
 * Builds a fixed multiple-choice question for tests. The constructor creates the choices, stems
 * "Choice A", "Choice B" and so on, each with an order equal to its index. Every getter apart from
 * type, format and choices returns a constant.
 */
package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IQuestionChoice;
import zalritia.dm.deviceapi.xml.QuestionChoice;
import zalritia.dm.deviceapi.xml.QuestionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test question: a multiple choice with the given number of choices, correct answer "A". */
public class StubQuestion implements IQuestion {
	/**
	 * getChoices returns this list itself, so a caller that changes it changes the question.
	 */
	private final List<IQuestionChoice> choices = new ArrayList<IQuestionChoice>();
	private final AnswerFormat answerFormat;
	private QuestionType type = QuestionType.MULTIPLE_CHOICE;

	public StubQuestion() {
		this(4, AnswerFormat.ALPHA);
	}

	public StubQuestion(int numberOfChoices, AnswerFormat answerFormat) {
		this.answerFormat = answerFormat;
		// With the default of 4 the stems run from "Choice A" to "Choice D" and the orders from 0
		// to 3; a count of zero or less leaves the list empty.
		for (int i = 0; i < numberOfChoices; i++) {
			QuestionChoice choice = new QuestionChoice();
			choice.setStem("Choice " + (char) ('A' + i));
			choice.setOrder(i);
			choices.add(choice);
		}
	}

	public void setType(QuestionType type) {
		this.type = type;
	}

	public List<String> getCorrectAnswers() {
		// A fresh mutable list on each call, so a caller may change it without affecting later
		// calls.
		return new ArrayList<String>(Collections.singletonList("A"));
	}

	public int getCustomKeypadMask() {
		return 0;
	}

	public AnswerFormat getAnswerFormat() {
		return answerFormat;
	}

	public QuestionType getType() {
		return type;
	}

	public String getStem() {
		return "Stub question";
	}

	public List<IQuestionChoice> getChoices() {
		return choices;
	}

	public int getId() {
		return 1;
	}

	public boolean requiresAllCorrect() {
		return false;
	}

	public boolean isTemporary() {
		return false;
	}

	public int getNumberOfChances() {
		return 1;
	}

	public Double getTimeAllowed() {
		// Both time getters return -1 on every call.
		return Double.valueOf(-1);
	}

	public Double getTimeRemaining() {
		return Double.valueOf(-1);
	}
}
