package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a roster into one part per receiver filter. A receiver no filter is for gets the whole
 * roster.
 */
public class RosterSplitterStrategy {
	private final List<ReceiverFilter> filters;

	public RosterSplitterStrategy(List<ReceiverFilter> filters) {
		this.filters = filters;
	}

	/** The roster parts by filter key; a responder no filter accepts is in none of them. */
	public Map<String, MappedRoster> split(IRoster roster) {
		Map<String, MappedRoster> parts = new LinkedHashMap<String, MappedRoster>();
		// Every filter gets a part, even an empty one. A responder accepted by two filters is in
		// both parts, and a repeated key keeps only the last part.
		for (ReceiverFilter filter : filters) {
			MappedRoster part = new MappedRoster(roster.getType());
			for (IResponder responder : roster.getResponders()) {
				if (filter.accept(responder)) {
					part.add(responder);
				}
			}
			parts.put(filter.getKey(), part);
		}
		return parts;
	}

	/** The key of the part a receiver of this type gets, or null for the whole roster. */
	public String getKey(DeviceType type) {
		// Filter order decides: the first filter that is for the type wins.
		for (ReceiverFilter filter : filters) {
			if (filter.isFor(type)) {
				return filter.getKey();
			}
		}
		return null;
	}
}
