package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.receivers.gen2.Gen2Filter;
import zalritia.dm.receivers.gen3.Gen3Filter;

import java.util.ArrayList;
import java.util.List;

public class RosterSplitterStrategyFactory {

	/** Gen2 and Gen3 receivers each get their own clickers; any other receiver gets all. */
	public static RosterSplitterStrategy createStrategy(IRoster roster) {
		List<ReceiverFilter> filters = new ArrayList<ReceiverFilter>();
		// Gen2Filter is listed first, so it wins for any type both filters are for.
		filters.add(new Gen2Filter());
		filters.add(new Gen3Filter());
		return new RosterSplitterStrategy(filters);
	}
}
