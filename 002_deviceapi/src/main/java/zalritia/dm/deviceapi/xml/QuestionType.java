/*
 * Question kinds, each printing a camel-case label such as "MultipleChoice" rather than its
 * constant name, with one predicate per kind.
 */
package zalritia.dm.deviceapi.xml;

public enum QuestionType
{
	ANSWER_SERIES("AnswerSeries"),
	MULTIPLE_CHOICE("MultipleChoice"),
	NUMERIC("Numeric"),
	SHORT_ANSWER("ShortAnswer"),
	SURVEY("Survey"),
	NO_VOTE("NoVote"),
	TRUE_FALSE("TrueFalse"),
	YES_NO("YesNo"),
	ESSAY("Essay"),
	PERFORMANCE("Performance"),
	UNKNOWN("Unknown");

	private final String name;

	QuestionType(String type)
	{
		name = type;
	}

	/**
	 * No lookup from label back to constant is defined here; valueOf needs the constant name.
	 */
	public String toString()
	{
		return name;
	}
	
	public boolean isEssay()
	{
	    return this.equals(ESSAY);
	}

    public boolean isAnswerSeries() {
        return this.equals(ANSWER_SERIES);
    }

    public boolean isMultipleChoice() { return this.equals(MULTIPLE_CHOICE); }

    public boolean isNumeric() { return this.equals(NUMERIC); }

    public boolean isShortAnswer() { return this.equals(SHORT_ANSWER); }

    public boolean isSurvey() { return this.equals(SURVEY); }

    public boolean isNoVote() { return this.equals(NO_VOTE); }

    public boolean isTrueFalse() { return this.equals(TRUE_FALSE); }

    public boolean isYesNo() { return this.equals(YES_NO); }

    /**
     * True only for NUMERIC, SHORT_ANSWER and ANSWER_SERIES; every other constant, UNKNOWN
     * included, returns false.
     */
    public boolean overrideAutoSend()
    {
        return this.equals(NUMERIC) || this.equals(SHORT_ANSWER) || this.equals(ANSWER_SERIES);
    }

}
