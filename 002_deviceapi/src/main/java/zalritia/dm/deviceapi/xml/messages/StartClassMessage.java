/*
 * Abstract start-class client message that holds an optional roster element; subclasses add their
 * own configuration. The roster constructor never stores null: a null roster becomes a default
 * Roster, and any other roster is rebuilt as a new Roster from its responders and type, with its
 * size logged.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.Roster;

import java.util.logging.Logger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "start-class", strict = false)
public abstract class StartClassMessage extends ClientMessage {

	private static final Logger logger = Logger.getLogger(StartClassMessage.class.getName());
	
	@Element(name = "roster", required = false)
	private IRoster roster;

	/**
	 * Leaves roster null; a message read without a roster element keeps it null.
	 */
	public StartClassMessage() {
	}

	public StartClassMessage(IRoster roster) {
		if (roster == null) {
			logger.info("Roster is null! Creating a default K12 roster with empty students");
			this.roster = new Roster();
		} else {
			// Null responders count as size 0 for the log only; the null list is still passed to
			// Roster.
			int rosterSize = roster.getResponders() != null ? roster.getResponders().size() : 0;
			logger.info("Roster size: " + rosterSize + "\r\n" + "Roster type:" + roster.getType());
			this.roster = new Roster(roster.getResponders(), roster.getType());
		}
	}
	
	public IRoster getRoster() {
		return roster;
	}

}
