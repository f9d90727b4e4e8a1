/*
 * Read-only view of a question, covering stem, choices, correct answers, answer format, timing and
 * attempt limits; when a member declared as IQuestion is read through DmXmlStrategy, a Question is
 * built in its place.
 */
package zalritia.dm.deviceapi.xml;

import java.util.List;

public interface IQuestion
{	
    public List<String> getCorrectAnswers();
    
    public int getCustomKeypadMask();
    public AnswerFormat getAnswerFormat();
    public QuestionType getType();
	public String getStem();
	public List<IQuestionChoice> getChoices();
	public int getId();
	public boolean requiresAllCorrect();
	public boolean isTemporary();
	public int getNumberOfChances();
	public Double getTimeAllowed();
	public Double getTimeRemaining();
}
