package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Asks the Mobi reports to drop the data kept for one question.
 */
@Root(name = "clear-question-data", strict = false)
public class ClearQuestionDataMessage extends ClientMessage {
	/**
	 * There is no setter, so this is read from XML; a missing attribute gives 0.
	 */
	@Attribute(required = false)
	private int questionNumber;

	public int getQuestionNumber() {
		return questionNumber;
	}
}
