/*
 * Holds one question in a form the Simple XML framework reads and writes, with most settings as
 * optional attributes and the choices as a qchoices list. For XML, the correct answers are kept
 * only as one string joined with ":;". setCorrectAnswers builds that string and getCorrectAnswers
 * splits it again. The copy constructor turns any IQuestion into this class, wrapping each choice
 * in a new QuestionChoice.
 */
package zalritia.dm.deviceapi.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets reading skip elements and attributes that have no matching field.
 */
@Root(name = "Question", strict = false)
public class Question implements IQuestion
{
    /**
     * Not annotated, so it is never written to XML, and getCorrectAnswers does not read it;
     * csvAnswers is the value that counts.
     */
    private List<String> correctAnswers = new ArrayList<String>();

    /**
     * Every attribute is optional; when one is absent on read, the field keeps the default set
     * here.
     */
    @Attribute(name = "fmt", required = false)
    private AnswerFormat answerFormat = AnswerFormat.NUMERIC;

    @Attribute(name = "type", required = false)
    private QuestionType type = QuestionType.MULTIPLE_CHOICE;

    @Attribute(name = "ans", required = false)
    private String csvAnswers = "";

    @Attribute(name = "qstem", required = false)
    private String stem = "";

    @ElementList(name = "qchoices", required = false)
    private List<IQuestionChoice> choices = new ArrayList<IQuestionChoice>();

    @Attribute(name = "id", required = false)
    private int id = 0;

    @Attribute(name = "allRequiredForCorrect", required = false)
    private boolean allRequiredForCorrect = false;

    @Attribute(name = "isTemporary", required = false)
    private boolean isTemporaryQuestion = false;

    @Attribute(name = "chances", required = false)
    private int numberOfChances = 0;

    /**
     * The XML name choicesIndex maps to the customKeypadMask field, so renaming either side
     * changes the format.
     */
    @Attribute(name = "choicesIndex", required = false)
    private int customKeypadMask = 0;

    @Attribute(name = "timeAllowed", required = false)
    private Double timeAllowed = new Double(-1);

    @Attribute(name = "timeRemaining", required = false)
    private Double timeRemaining = new Double(-1);

    /**
     * String.split treats this as a regular expression; neither character is special, so it splits
     * on the literal pair.
     */
    private static final String DELIMETER = ":;";

    public Question() {}

    public Question(IQuestion question)
    {
        // A null source leaves every field at its default.
        if (question == null) return;
        // Going through the setter also fills csvAnswers; a null list leaves csvAnswers empty.
        setCorrectAnswers(question.getCorrectAnswers());
        this.answerFormat = question.getAnswerFormat();
        this.type = question.getType();
        this.stem = question.getStem();
        this.id = question.getId();
        this.allRequiredForCorrect = question.requiresAllCorrect();
        this.isTemporaryQuestion = question.isTemporary();
        this.numberOfChances = question.getNumberOfChances();
        this.customKeypadMask = question.getCustomKeypadMask();
        this.timeAllowed = question.getTimeAllowed();
        this.timeRemaining = question.getTimeRemaining();
        List<IQuestionChoice> choices = question.getChoices();
        if (choices != null)
        {
            for (IQuestionChoice choice : choices)
            {
                // Each choice is copied, so the new question shares no choice objects with the
                // source.
                this.choices.add(new QuestionChoice(choice));
            }
        }
    }

    public List<String> getCorrectAnswers()
    {
        // Builds a new list on every call by splitting csvAnswers, so editing the returned list
        // does not change the question.
        return convertCsvAnswersToStringList();
    }

    public int getCustomKeypadMask()
    {
        return customKeypadMask;
    }

    public String getCsvAnswers()
    {
        return csvAnswers;
    }

    public int getNumberOfChances()
    {
        return numberOfChances;
    }

    public AnswerFormat getAnswerFormat()
    {
        return answerFormat;
    }

    public QuestionType getType()
    {
        return type;
    }

    public Double getTimeAllowed()
    {
        return timeAllowed;
    }

    public Double getTimeRemaining()
    {
        return timeRemaining;
    }

    public void setCorrectAnswers(List<String> correctAnswers)
    {
        // A null list is ignored and the previous answers stay. csvAnswers is computed now, so
        // later changes to the passed list do not reach the XML.
        if (correctAnswers != null)
        {
            this.correctAnswers = correctAnswers;
            this.csvAnswers = convertStringListToCsv(); // this is the string for the parser
        }
    }

    private String convertStringListToCsv()
    {
        StringBuilder csvBuilder = new StringBuilder();
        if (correctAnswers != null)
        {
            int answersToIterate = correctAnswers.size();
            for (int i = 0; i < correctAnswers.size(); i++)
            {
                csvBuilder.append(correctAnswers.get(i));
                // The delimiter goes only between entries: ["A", "B", "C"] gives "A:;B:;C", and an
                // empty list gives "".
                if (i + 1 < answersToIterate)
                {
                    csvBuilder.append(DELIMETER); // remember this is not a true CSV list
                }
            }
        }

        return csvBuilder.toString();
    }

    private List<String> convertCsvAnswersToStringList()
    {
        List<String> parsedCorrectAnswers = new ArrayList<String>();
        if (csvAnswers != null && csvAnswers.length() > 0)
        {
            // An empty csvAnswers gives an empty list.
            String[] correctAnswersCsv = csvAnswers.split(DELIMETER);
            // split drops trailing empty strings, so "A:;" gives ["A"] while "A:;:;B" gives ["A",
            // "", "B"]. An answer that itself contains ":;" comes back as two entries.
            for (String correctAnswer : correctAnswersCsv)
            {
                parsedCorrectAnswers.add(correctAnswer);
            }
        }

        return parsedCorrectAnswers;
    }

    public List<IQuestionChoice> getChoices()
    {
        return choices;
    }

    public String getStem()
    {
        return stem;
    }

    public int getId()
    {
        return id;
    }

    public boolean requiresAllCorrect()
    {
        return allRequiredForCorrect;
    }

    public boolean isTemporary()
    {
        return isTemporaryQuestion;
    }

    public void setIsTemporary(boolean isTemporary)
    {
        this.isTemporaryQuestion = isTemporary;
    }

    /**
     * Takes a primitive that is boxed into the Double field, so these setters cannot store null.
     */
    public void setTimeAllowed(double timeAllowed)
    {
        this.timeAllowed = timeAllowed;
    }

    public void setTimeRemaining(double timeRemaining)
    {
        this.timeRemaining = timeRemaining;
    }

    @Override
    public String toString()
    {
        // Shows only the number of choices, not their content, and ends with three newlines.
        return "Question{" +
                "answerFormat=" + answerFormat +
                ", type=" + type +
                ", csvAnswers='" + csvAnswers + '\'' +
                ", stem='" + stem + '\'' +
                ", Num of Choices=" + choices.size() +
                ", id=" + id +
                ", allRequiredForCorrect=" + allRequiredForCorrect +
                ", isTemporaryQuestion=" + isTemporaryQuestion +
                ", numberOfChances=" + numberOfChances +
                ", customKeypadMask=" + customKeypadMask +
                ", timeAllowed=" + timeAllowed +
                ", timeRemaining=" + timeRemaining +
                '}' +
                "\n\n\n";
    }
}
