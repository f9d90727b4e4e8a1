/*
 * Tally for one question: its number, correct, incorrect and student counts, and percent correct
 * as a double and as a display string.
 */
package zalritia.dm.mobireports;

public interface IQuestionData {
	public int getQuestionNumber();

	public void setQuestionNumber(int questionNumber);

	public int getNumCorrect();

	public void setNumCorrect(int numCorrect);

	public int getNumIncorrect();

	public void setNumIncorrect(int numIncorrect);

	public int getNumStudents();

	public void setNumStudents(int numStudents);

	public double getPercentCorrect();
	
	public String getPercentCorrectStr();

	public void setPercentCorrect(double percentCorrect);
}
