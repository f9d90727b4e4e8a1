package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Holds a session roster split over the connected receivers: which part each receiver got and
 * which receiver IO owns which part.
 */
public class RosterSplitter {
	private static final Logger logger = Logger.getLogger(RosterSplitter.class.getName());

	private final RosterSplitterStrategy strategy;
	private Map<String, MappedRoster> parts = new HashMap<String, MappedRoster>();
	private final Map<ISrsDevice, MappedRoster> deviceRosters = new HashMap<ISrsDevice, MappedRoster>();

	public RosterSplitter(RosterSplitterStrategy strategy) {
		this.strategy = strategy;
	}

	public synchronized void split(IRoster roster, List<ISrsDevice> devices) {
		// Every split replaces all parts and owners, so nothing carries over from the previous
		// split.
		parts = strategy.split(roster);
		deviceRosters.clear();
		// The whole roster may be the caller's own object, so students added to it on a join
		// change that roster.
		MappedRoster whole = roster instanceof MappedRoster ? (MappedRoster) roster : new MappedRoster(roster);
		for (ISrsDevice device : devices) {
			String key = strategy.getKey(device.getDeviceType());
			// Every receiver that no filter is for shares the same whole roster.
			MappedRoster part = key == null ? whole : parts.get(key);
			// Only the first receiver in list order to reach a part owns it. Later receivers of
			// that part share it without owning it.
			if (part.getOwner() == null && device.getDeviceIO() instanceof ISrsDeviceIO) {
				part.setOwner((ISrsDeviceIO) device.getDeviceIO());
			}
			deviceRosters.put(device, part);
		}
		logger.config("Roster split into " + parts.keySet() + " for " + devices.size() + " receiver(s)");
	}

	/** The roster part of the filter with this key, or null. */
	public synchronized IRoster getRoster(String key) {
		return parts.get(key);
	}

	/** The roster part given to this receiver, or null when it got none. */
	public synchronized IRoster getRoster(ISrsDevice device) {
		return deviceRosters.get(device);
	}

	/**
	 * The roster part that holds the student. A student in no part joins the part owned by the
	 * receiver that heard it.
	 */
	public synchronized IRoster mapStudentToReceiver(IResponder student, ISrsDeviceIO heardBy) throws IllegalDeviceStateException {
		// A student already in a part keeps that part, whichever receiver heard it.
		MappedRoster found = findRoster(student);
		if (found == null) {
			for (MappedRoster part : deviceRosters.values()) {
				// Compared by identity, so the part must be owned by this very IO object.
				if (part.getOwner() == heardBy) {
					part.add(student);
					return part;
				}
			}
			// A receiver that owns no part, such as a later receiver of a shared part, cannot take
			// new students.
			throw new IllegalDeviceStateException("No roster part for the receiver " + (heardBy == null ? null : heardBy.getDeviceType()));
		}
		return found;
	}

	public synchronized IRoster mapStudentToReceiver(IResponder student) throws IllegalDeviceStateException {
		MappedRoster found = findRoster(student);
		if (found == null) {
			throw new IllegalDeviceStateException("Student " + student.getClickerId() + " is in no roster part");
		}
		return found;
	}

	private MappedRoster findRoster(IResponder student) {
		// Matched by identity first, then by clicker id ignoring case.
		for (MappedRoster part : deviceRosters.values()) {
			for (IResponder responder : part.getResponders()) {
				if (responder == student) {
					return part;
				}
			}
		}
		for (MappedRoster part : deviceRosters.values()) {
			if (part.contains(student.getClickerId())) {
				return part;
			}
		}
		return null;
	}
}
