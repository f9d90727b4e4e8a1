package zalritia.dm.receivers;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IResponder;

/**
 * Picks out the responders whose clickers a receiver generation can talk to. Each filter names
 * the part of a split roster it fills.
 */
public abstract class ReceiverFilter {

	/** The key of the roster part this filter fills. */
	public abstract String getKey();

	/** True when a receiver of this type gets this filter's roster part. */
	public abstract boolean isFor(DeviceType type);

	/**
	 * Each responder is decided on its own, and several filters may accept the same responder.
	 */
	public abstract boolean accept(IResponder responder);

	/**
	 * The block of a thousand pad ids that the highest id lies in: 1..1000 give 0, 1001..2000
	 * give 1. Pad ids above the first thousand are sent as their offset in that block.
	 */
	public static int computeKeypadAddressing(int highestId) {
		// Integer division: 1000 gives 0, 1001 gives 1 and 2500 gives 2. Zero and negative ids
		// give 0.
		return highestId <= 0 ? 0 : (highestId - 1) / 1000;
	}
}
