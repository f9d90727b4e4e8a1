/*
 * Picks out Gen3 receivers by device type and accepts only responders whose clicker ID is seven or
 * eight characters long, under the key GEN3_1T.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.receivers.ReceiverFilter;

/** Gen3 (Pulse) clickers carry a serial of seven or eight characters. */
public class Gen3Filter extends ReceiverFilter {
	public static final String GEN3_1T_KEY = "GEN3_1T";

	@Override
	public String getKey() {
		return GEN3_1T_KEY;
	}

	@Override
	public boolean isFor(DeviceType type) {
		return type.isReceiverGen3();
	}

	@Override
	public boolean accept(IResponder responder) {
		String id = responder.getClickerId();
		// A null ID is rejected rather than throwing.
		return id != null && (id.length() == 7 || id.length() == 8);
	}
}
