/*
 * Client message asking to start homework, carrying a question count in an optional numquestions
 * element.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "start-homework", strict = false)
public class StartHomeworkMessage extends ClientMessage {

	@Element(name = "numquestions", required = false)
	private int numQuestions;

	public StartHomeworkMessage() {
		super();
		// Defaults to 0, which also remains when the element is missing on read.
		numQuestions = 0;
	}

	public int getNumQuestions() {
		return numQuestions;
	}

	public void setNumQuestions(int numQuestions) {
		this.numQuestions = numQuestions;
	}

}
