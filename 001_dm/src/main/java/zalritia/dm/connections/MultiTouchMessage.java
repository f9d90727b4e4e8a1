/*
 * A DeviceMessage that also carries a list of per-touch DeviceMessages, returned live so callers
 * add to it directly.
 */
package zalritia.dm.connections;

import java.util.ArrayList;
import java.util.List;

public class MultiTouchMessage extends DeviceMessage {
	
	List<DeviceMessage> touchMessages = new ArrayList<DeviceMessage>();
	
	
	public List<DeviceMessage> getTouchMessages()
	{
		return touchMessages;
	}
}
