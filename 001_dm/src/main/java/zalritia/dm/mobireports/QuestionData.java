package zalritia.dm.mobireports;

import java.math.BigDecimal;

/**
 * Represents all the information for a question.
 * This information is used for printing reports for the current poll and in the historical
 * information screen where every result from every student is needed.  This class does not
 * need to be restricted to only Mobi clickers, but since the current implementation is
 * Mobi clickers specific, it is in this package.
 * 
 */
public class QuestionData implements Comparable<QuestionData>, IQuestionData
{
	/** The question number of this question. */
	private int questionNumber;
	/** The number of students who answered correctly. */
	private int numCorrect = 0;
	/** The number of students who answered incorrectly. */
	private int numIncorrect = 0;
	/** The total number of students who answered the question. */
	private int numStudents = 0;
	/** The percentage of students who answered correctly. */
	private double percentCorrect = 0.00;

	/** This is for the Historical information.  @see Comparable.
	 */
	public int compareTo(QuestionData arg0)
	{
		int comp = 0;
		
		// Use integer.compareto for printing the questions in order
		// otherwise if using floating point percentage correct, this would print the
		// questions in order of percentage correct which is not useful.
		Integer a = Integer.valueOf(questionNumber);
		Integer b = Integer.valueOf(arg0.questionNumber);

		// Ordering uses only questionNumber, so compareTo returns 0 for two objects with the same
		// number even when equals is false. A sorted set would keep only one of them.
		comp = a.compareTo(b);
		return comp;
	}
	
	/**
	 * Constructor with all needed properties.
	 * @param questionNumber int.
	 * @param numCorrect int.
	 * @param numIncorrect int.
	 * @param percentCorrect double.
	 */
	public QuestionData(int questionNumber, int numCorrect, int numIncorrect,
						double percentCorrect)
	{
		// This constructor leaves numStudents at 0.
		super();
		this.questionNumber = questionNumber;
		this.numCorrect = numCorrect;
		this.numIncorrect = numIncorrect;
		this.percentCorrect = percentCorrect;
	}
	
	/**
	 * Constructor with all needed properties.
	 * @param questionNumber int.
	 * @param numCorrect int.
	 * @param numIncorrect int.
	 * @param numStudents number of students which answered the question.
	 * @param percentCorrect double.
	 */
	public QuestionData(int questionNumber, int numCorrect, int numIncorrect, int numStudents,
						double percentCorrect)
	{
		super();
		this.questionNumber = questionNumber;
		this.numCorrect = numCorrect;
		this.numIncorrect = numIncorrect;
		this.numStudents = numStudents;
		this.percentCorrect = percentCorrect;
	}

	public int getQuestionNumber()
	{
		return questionNumber;
	}

	public void setQuestionNumber(int questionNumber)
	{
		this.questionNumber = questionNumber;
	}

	public int getNumCorrect()
	{
		return numCorrect;
	}

	public void setNumCorrect(int numCorrect)
	{
		this.numCorrect = numCorrect;
	}

	public int getNumIncorrect()
	{
		return numIncorrect;
	}

	public void setNumIncorrect(int numIncorrect)
	{
		this.numIncorrect = numIncorrect;
	}

	public int getNumStudents()
	{
		return numStudents;
	}

	public void setNumStudents(int numStudents)
	{
		this.numStudents = numStudents;
	}

	public double getPercentCorrect()
	{
		return percentCorrect;
	}
	
	public String getPercentCorrectStr() 
	{
		// Rounds half-even to a whole percent. For example 20.0 gives "20%", 62.5 gives "62%" and
		// 63.5 gives "64%".
		return new String(new BigDecimal(percentCorrect).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue() + "%");
	}

	public void setPercentCorrect(double percentCorrect)
	{
		this.percentCorrect = percentCorrect;
	}
	
	/**
	 * @return String key-value pair list of the object
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("questionNumber=").append(questionNumber).append("\r\n");
		sb.append("numCorrect=").append(numCorrect).append("\r\n");
		sb.append("numIncorrect=").append(numIncorrect).append("\r\n");
		sb.append("numStudents=").append(numStudents).append("\r\n");
		sb.append("percentCorrect=").append(percentCorrect).append("\r\n");
		return sb.toString();
	}

	/**
	 * @param obj the other object
	 * @return true if this obejct's values are equal to the parameter obj's values, otherwise false
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if (obj != null && obj instanceof IQuestionData)
		{
			// numStudents is not compared, so objects that differ only in student count are equal.
			// Any IQuestionData can match, not only QuestionData. Because the percent is compared
			// with ==, 0.0 equals -0.0 and NaN never equals itself.
			ret = 
          	    this.percentCorrect == ((IQuestionData)obj).getPercentCorrect() &&
          	    this.questionNumber == ((IQuestionData)obj).getQuestionNumber() &&
        	    this.numCorrect  == ((IQuestionData)obj).getNumCorrect() &&
        	    this.numIncorrect  == ((IQuestionData)obj).getNumIncorrect();           	    
		}
	    return ret;
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the same four fields that equals compares and leaves out numStudents, so equal
		// objects get equal hashes.
		int hash = questionNumber;
		hash = 31 * hash + numCorrect;
		hash = 31 * hash + numIncorrect;
		// 0.0 and -0.0 are equal, so both hash to 0
	    long percent = percentCorrect != 0.0 ? Double.doubleToLongBits(percentCorrect) : 0L;
	    hash = 31 * hash + (int) (percent ^ (percent >>> 32));
	    return hash;
	}
	
}
