package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * A message used to query and collect information about all the polling devices
 * currently connected to the computer through Device Manager.
 */
@Root(name = "DeviceDiscovery", strict = false)
public class DeviceDiscoveryMessage extends ClientMessage {
}
