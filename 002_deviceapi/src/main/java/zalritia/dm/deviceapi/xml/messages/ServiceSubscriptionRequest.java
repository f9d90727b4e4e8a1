/*
 * XML element ServiceSubscription with two required integer attributes, read into a plain object
 * that isValid checks.
 */
package zalritia.dm.deviceapi.xml.messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ServiceSubscription", strict = false)
public class ServiceSubscriptionRequest {

	/**
	 * Attributes are required by default, so reading an element without deviceid or listenerport
	 * fails.
	 */
	@Attribute(name = "deviceid")
	private int deviceID;
	@Attribute(name = "listenerport")
	private int listenerPort;

	private static final Logger logger = Logger
			.getLogger(ServiceSubscriptionRequest.class.getName());

	public ServiceSubscriptionRequest(){
		// empty constructor required by simple
	}
	public ServiceSubscriptionRequest(int deviceID, int listenerPort) {
		this.deviceID = deviceID;
		this.listenerPort = listenerPort;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public int getListenerPort() {
		return listenerPort;
	}

	/**
	 * Both values must be strictly positive; for example, deviceID 3 with listenerPort 0 is
	 * invalid, is logged at INFO, and returns false.
	 */
	public boolean isValid() {
		boolean valid = deviceID > 0 && listenerPort > 0;
		if (!valid) {
			logger
					.log(
							Level.INFO,
							"ServiceSubscription message was invalid: deviceID="
									+ deviceID + " listenerPort="
									+ listenerPort);
		}
		return valid;
	}
}
