package zalritia.dm.mobireports;

import java.math.BigDecimal;

/**
 * This class holds grade data for a student in a given class for a given session.
 */
public class StudentSessionData {

	private String id;
	private String name;
	private double studentPercentCorrect;
	private int numQuestionsAnsweredCorrect = 0;
	private int numQuestionsTotal = 0;

	/**
	 * Creates an entry for the given student id.
	 */
	public StudentSessionData (String id) {
		// Only the id is set; name stays null, and equals would throw on it because it calls
		// name.compareTo.
		this.setId(id);
	}

	/**
	 * Constructor with params
	 *
	 * @param id - student id
	 * @param name - name of student
	 * @param numQuestionsAnsweredCorrect - number of questions answered correct
	 * @param numQuestionsTotal - number of questions in total for the given session
	 * @param studentPercentCorrect - the percentage the student scored for the given session
	 */
	public StudentSessionData (String id, String name, int numQuestionsAnsweredCorrect,
							   int numQuestionsTotal, double studentPercentCorrect) {
		// make sure we didnt get any bad data
		if (numQuestionsAnsweredCorrect < 0)
			numQuestionsAnsweredCorrect = 0;
		// Negative counts and percentages are clamped to 0; values above the total or above 100
		// are kept as given.
		if (numQuestionsTotal < 0)
			numQuestionsTotal = 0;
		if (studentPercentCorrect < 0)
			studentPercentCorrect = 0;
		this.setName(name);
		this.setId(id);
		this.setNumQuestionsAnsweredCorrect(numQuestionsAnsweredCorrect);
		this.setNumQuestionsTotal(numQuestionsTotal);
		this.setStudentPercentCorrect(studentPercentCorrect);
	}

	/****************** GETTERS AND SETTERS ******************/

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getStudentPercentCorrect() {
		return studentPercentCorrect;
	}

	public String getStudentPercentCorrectStr() {
		// Rounds to a whole percent with banker's rounding: 80.0 gives "80%", 62.5 gives "62%",
		// 63.5 gives "64%".
		return (new BigDecimal(studentPercentCorrect)).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue() + "%";
	}

	public void setStudentPercentCorrect(double studentPercentCorrect) {
		this.studentPercentCorrect = studentPercentCorrect;
	}

	public int getNumQuestionsAnsweredCorrect() {
		return numQuestionsAnsweredCorrect;
	}

	public void setNumQuestionsAnsweredCorrect(int numQuestionsAnsweredCorrect) {
		this.numQuestionsAnsweredCorrect = numQuestionsAnsweredCorrect;
	}

	public int getNumQuestionsTotal() {
		return numQuestionsTotal;
	}

	public void setNumQuestionsTotal(int numQuestionsTotal) {
		this.numQuestionsTotal = numQuestionsTotal;
	}

	/**
	 * Recomputes the percentage from the counts to two decimals, e.g. 10 of 20 gives 50.0 and 1 of
	 * 3 gives 33.33.
	 */
	public void setNumQuestionsCorrectAndTotal(int answeredCorrect, int total) {
		this.numQuestionsAnsweredCorrect = answeredCorrect;
		this.numQuestionsTotal = total;
		this.studentPercentCorrect = 0;
		// A total of 0 or below leaves the percentage at 0 instead of dividing by zero.
		if (total > 0)
			this.studentPercentCorrect = (double)(new BigDecimal(100.0 * answeredCorrect / total).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue());
	}

	/****************** END GETTERS AND SETTERS ******************/

	/**
	 * Entertains:
	 *
	 * id
	 * name
	 * numQuestionsAnsweredCorrect
	 * numQuestionsTotal
	 * studentPercentCorrect
	 *
	 *
	 * @return  all of the above
	 */
	@Override
	public String toString() {
		StringBuilder retVal = new StringBuilder();
		retVal.append("id=").append(id).append("\r\n");
		retVal.append("name=").append(name).append("\r\n");
		retVal.append("numQuestionsAnsweredCorrect=").append(numQuestionsAnsweredCorrect).append("\r\n");
		retVal.append("numQuestionsTotal=").append(numQuestionsTotal).append("\r\n");
		retVal.append("studentPercentCorrect=").append(studentPercentCorrect).append("\r\n");
		return retVal.toString();
	}

	/**
	 * Helper method to determine if two objects are equal
	 *
	 * @param obj - object to test.
	 * @return   True if the two are equal.  False otherwise.
	 */
	@Override
    public boolean equals(Object obj) {
    	if (obj == null)
    		return false;
    	// fail if the class is a different type
    	if (!(obj instanceof StudentSessionData))
    		return false;

    	// Expects id and name to be non-null. The percentage is compared with ==, so values like
    	// 33.33 and 33.333 count as different.
    	return (this.id.compareTo(((StudentSessionData)obj).id) == 0 &&
                this.name.compareTo(((StudentSessionData)obj).name) == 0 &&
                this.studentPercentCorrect == ((StudentSessionData)obj).getStudentPercentCorrect() &&
                this.numQuestionsAnsweredCorrect == ((StudentSessionData)obj).getNumQuestionsAnsweredCorrect() &&
                this.numQuestionsTotal == ((StudentSessionData)obj).getNumQuestionsTotal()
    			);
    }

	/**
	 * Creates a hashcode value
	 */
	@Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Maps +0.0 and -0.0 to the same hash, because equals treats them as equal under ==.
        long temp = studentPercentCorrect != +0.0d ? Double.doubleToLongBits(studentPercentCorrect) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + numQuestionsAnsweredCorrect;
        result = 31 * result + numQuestionsTotal;
        return result;
}
}
