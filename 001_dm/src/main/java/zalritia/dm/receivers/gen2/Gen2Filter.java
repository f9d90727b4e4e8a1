/*
 * Filters responders for Gen2 receiver types under the key "GEN2_1T": a responder passes only when
 * its clicker id is non-null and exactly six characters long.
 */
package zalritia.dm.receivers.gen2;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.receivers.ReceiverFilter;

/** Gen2 clickers carry a six hex digit serial. */
public class Gen2Filter extends ReceiverFilter {
	public static final String GEN2_1T_KEY = "GEN2_1T";

	@Override
	public String getKey() {
		return GEN2_1T_KEY;
	}

	@Override
	public boolean isFor(DeviceType type) {
		return type.isGen2Receiver();
	}

	@Override
	public boolean accept(IResponder responder) {
		String id = responder.getClickerId();
		// Length alone decides; for example, "1A2B3C" passes, while "1A2B3" or null does not.
		return id != null && id.length() == 6;
	}
}
