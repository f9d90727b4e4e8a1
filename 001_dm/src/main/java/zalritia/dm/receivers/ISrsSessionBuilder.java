package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.RosterType;

import java.util.Collection;
import java.util.List;

/** Stages the roster and the tests of a session before it starts. */
public interface ISrsSessionBuilder {
	/**
	 * The arguments match those of BuildRosterMessage, which the scripting client sends before
	 * starting a class.
	 */
	boolean buildRoster(Collection<IResponder> students, RosterType rosterType, boolean isNewRoster);
	boolean buildTests(int index, List<IQuestion> questions, boolean isNewTest);
}
