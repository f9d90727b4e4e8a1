/*
 * Maps one feedback XML element with Simple XML. Every field is an optional attribute, and strict
 * = false lets reading skip attributes or elements that have no field here. An absent attribute
 * leaves the field at its initializer: strings read as empty rather than null, id as 0 and correct
 * as false.
 */
package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A client's verdict on one clicker response, used by the Mobi reports.
 */
@Root(name = "feedback", strict = false)
public class ResponseEventFeedback {
	@Attribute(required = false)
	private int id;
	@Attribute(required = false)
	private String studentId = "";
	@Attribute(required = false)
	private String clickerId = "";
	/**
	 * These are written as fname and lname, not under the field names. studentId, firstName and
	 * lastName have no setters, so only deserialization fills them.
	 */
	@Attribute(name = "fname", required = false)
	private String firstName = "";
	@Attribute(name = "lname", required = false)
	private String lastName = "";
	@Attribute(required = false)
	private String vote = "";
	/**
	 * A missing attribute reads as false, so it looks the same as a vote marked wrong.
	 */
	@Attribute(required = false)
	private boolean correct;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStudentId() {
		return studentId;
	}

	public String getClickerId() {
		return clickerId;
	}

	public void setClickerId(String clickerId) {
		this.clickerId = clickerId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
}
