/*
 * Keeps insertion order and matches ids regardless of case, because add, get, remove and contains
 * all upper-case the id before touching the map. Adding an id that is already present replaces
 * that entry. The owner is only stored here; RosterSplitter sets it to the IO of the first
 * receiver handed a part and later finds parts by it.
 */
package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.RosterType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A roster keyed by the upper-case clicker id, optionally owned by the receiver IO it was given
 * to. Responders are kept as Responder objects so their join state can be updated.
 */
public class MappedRoster implements IRoster {
	/**
	 * A LinkedHashMap keeps responders in first-added order, and replacing an existing key keeps
	 * its old position.
	 */
	private final Map<String, IResponder> responders = new LinkedHashMap<String, IResponder>();
	private RosterType type = RosterType.K12;
	private ISrsDeviceIO owner;

	public MappedRoster() {
	}

	public MappedRoster(RosterType type) {
		this.type = type;
	}

	public MappedRoster(IRoster roster) {
		if (roster != null) {
			type = roster.getType();
			addAll(roster.getResponders());
		}
	}

	public MappedRoster(Collection<IResponder> students, RosterType type) {
		this.type = type;
		addAll(students);
	}

	public Collection<IResponder> getResponders() {
		// A new list on each call, so callers can change it without touching the roster.
		return new ArrayList<IResponder>(responders.values());
	}

	public RosterType getType() {
		return type;
	}

	public void setType(RosterType type) {
		this.type = type;
	}

	public void add(IResponder responder) {
		// A null responder, or one without a clicker id, is dropped without notice.
		if (responder != null && responder.getClickerId() != null) {
			// Other IResponder types are wrapped in a new Responder, so the roster holds the
			// wrapper and not the object passed in. Identity lookups such as
			// RosterSplitter.findRoster then miss it and fall back to the id.
			Responder r = responder instanceof Responder ? (Responder) responder : new Responder(responder);
			responders.put(r.getClickerId().toUpperCase(), r);
		}
	}

	public void addAll(Collection<IResponder> students) {
		if (students != null) {
			for (IResponder responder : students) {
				add(responder);
			}
		}
	}

	public IResponder get(String clickerId) {
		// A null id returns null instead of throwing.
		return clickerId == null ? null : responders.get(clickerId.toUpperCase());
	}

	public IResponder remove(String clickerId) {
		return clickerId == null ? null : responders.remove(clickerId.toUpperCase());
	}

	public boolean contains(String clickerId) {
		return get(clickerId) != null;
	}

	public int size() {
		return responders.size();
	}

	public void clear() {
		responders.clear();
	}

	/** The highest pad id in the roster, 0 when it is empty. */
	public int getHighestId() {
		int highest = 0;
		for (IResponder responder : responders.values()) {
			// Ids 3 and 1200 give 1200; only an empty roster or negative ids leave the result at
			// 0.
			highest = Math.max(highest, responder.getId());
		}
		return highest;
	}

	public ISrsDeviceIO getOwner() {
		return owner;
	}

	public void setOwner(ISrsDeviceIO owner) {
		this.owner = owner;
	}

	@Override
	public String toString() {
		return "MappedRoster [type=" + type + ", responders=" + responders.values() + "]";
	}
}
