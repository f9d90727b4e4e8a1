package zalritia.dm.mobireports;

/**
 * This class holds the id, name and clicker id of a student in a class
 * plus their response to a question.
 */
public class StudentResponse implements Comparable<StudentResponse> {

	private String id;
	private String name = "";
	private String clickerId = "";
	private String response;
	private Boolean isCorrect;
	private String timeRemaining = "";
	
	/**
	 * Default comparison method.  By default, it compares the id numbers of two student responses.
	 * Note: if the timeRemaining variable is filled with data, then it compares that instead of the
	 * id number.
	 */
	public int compareTo(StudentResponse other) {
		// When a time remaining is set, sort by it (reversed).
	    if (this.timeRemaining.length() > 0)
	    	return other.timeRemaining.compareTo(this.timeRemaining);
		
		// Ids that both parse as integers compare numerically, so "9" sorts before "10"; if either
		// fails to parse, both fall back to a case-insensitive text comparison.
		try {
			
			int thisId = this.getIdAsInteger();
			int otherId = other.getIdAsInteger();
		    if(thisId > otherId)
		        return +1;
		    if(thisId < otherId)
		        return -1;
		    // Thus they must be the same.
		    return 0;
		    
		} catch (NumberFormatException nfe) {
			// Reached when either id is not a plain integer, so an integer id and a text id are
			// also ordered as text here.
			return this.id.compareToIgnoreCase(other.getId());
		}
	}

	/**
	 * This is just a helper method for converting the id from a string to a integer.
	 */
	protected int getIdAsInteger () {
		// Throws NumberFormatException for null, empty or non-numeric ids, and for values outside
		// the int range.
		return Integer.parseInt ( this.id );
	}
	
	/**
	 * Creates a response with the given values.
	 */
	public StudentResponse(String id, String name, String response, String timeRemaining, Boolean isCorrect) {
		// Each argument is stored as given, so a null name or time replaces the "" field default.
		this.setName(name);
		this.setId(id);
		this.setResponse(response);
		this.setCorrect(isCorrect);
		this.setTimeRemaining(timeRemaining);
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

	public String getClickerId() {
		return clickerId;
	}

	public void setClickerId(String clickerId) {
		this.clickerId = clickerId;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Boolean isCorrect() {
		return this.isCorrect;
	}

	public void setCorrect(Boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public String getTimeRemaining() {
		// Turns a null time into "" on read, so callers always get a non-null string; compareTo
		// and equals read the field directly and do not get this fallback.
		if (timeRemaining == null)
			timeRemaining = "";
		return timeRemaining;
	}

	public void setTimeRemaining(String timeRemaining) {
		this.timeRemaining = timeRemaining;
	}

	/****************** END GETTERS AND SETTERS ******************/	
	
	/**
	 * Entertains:
	 * 
	 * id=somestring
	 * name=some persons name
	 * clickerId=some id
	 * response=A
	 * isCorrect=false
	 * timeRemaining=some int
	 * 
	 * @return  all of the above
	 */
	@Override
	public String toString() {
		// Each field goes on its own "key=value" line ended by CRLF; null fields print as "null".
		StringBuilder retVal = new StringBuilder();
		retVal.append("id=").append(id).append("\r\n");
		retVal.append("name=").append(name).append("\r\n");
		retVal.append("clickerId=").append(clickerId).append("\r\n");
		retVal.append("response=").append(response).append("\r\n");
		retVal.append("isCorrect=").append(isCorrect).append("\r\n");
		retVal.append("timeRemaining=").append(timeRemaining).append("\r\n");
		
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
    	if (!(obj instanceof StudentResponse))
    		return false;
    	
    	// Expects id, name, response and timeRemaining to be non-null on this object. The Boolean
    	// isCorrect is compared by reference, so only the shared Boolean.TRUE and Boolean.FALSE
    	// instances, as produced by autoboxing, match.
    	return (this.id.compareTo(((StudentResponse)obj).id) == 0 &&
                this.name.compareTo(((StudentResponse)obj).name) == 0 &&
                this.response.compareTo(((StudentResponse)obj).response) == 0 &&
                this.isCorrect == ((StudentResponse)obj).isCorrect &&
                this.timeRemaining.compareTo(((StudentResponse)obj).timeRemaining) == 0
    			);
    }
	
	/**
	 * Creates a hashcode value
	 */
	@Override
    public int hashCode() {
    // Covers the same fields as equals (clickerId is left out of both), so equal objects hash
    // alike.
    int result = (id != null ? id.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (response != null ? response.hashCode() : 0);
    // Unboxes isCorrect, so this throws NullPointerException when it is null.
    result = 31 * result + (isCorrect ? 1 : 0);
    result = 31 * result + (timeRemaining != null ? timeRemaining.hashCode() : 0);
    return result;
}
}
