package zalritia.dm;

import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.ReceiverServiceManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One entry of the service list: a service, or a device offered as one. Read back from XML it
 * only carries the id, type and name.
 */
@Root(name = "Service")
public class ServiceWrapper implements IService {
	@Attribute(name = "id")
	private String id;
	@Attribute(name = "type")
	private String type;
	/**
	 * Defaults to empty, so a wrapper read from XML without the attribute has a name that is not
	 * null.
	 */
	@Attribute(name = "friendlyname", required = false)
	private String friendlyName = "";

	private IService service;
	private IDevice device;

	public ServiceWrapper() {
		// Default constructor required for XML serialization
	}

	/**
	 * Each constructor sets exactly one of service and device; a wrapper read from XML has
	 * neither.
	 */
	public ServiceWrapper(IService service) {
		this.service = service;
		id = service.getServiceID();
		type = service.getType();
		friendlyName = service.getDisplayName();
	}

	public ServiceWrapper(IDevice device) {
		this.device = device;
		id = String.valueOf(device.getDeviceId());
		// The client sees the enum name of the device type as the type, for example MOBI_TOUCH.
		type = device.getDeviceType().name();
		friendlyName = device.getDisplayName();
	}

	public String getDisplayName() {
		return friendlyName;
	}

	public String getServiceID() {
		return id;
	}

	public String getType() {
		return type;
	}

	/** A device is a service while it is connected and sends data clients can take: a receiver or a Mobi. */
	public boolean isActive() {
		// A wrapped service decides for itself; a wrapper read from XML is never active.
		if (service != null) {
			return service.isActive();
		}
		return device != null && device.isConnected()
				&& (device instanceof ISrsDevice || (device instanceof IPointerDevice && (device.getDeviceType().isMobi() || device.getDeviceType().isMobiTouch())));
	}

	public void sendMessageToService(byte[] message) {
		if (service != null) {
			service.sendMessageToService(message);
		} else if (device != null) {
			device.sendMessageToDevice(message);
		}
	}

	public void subscribe(IServiceClient client) {
		if (service != null) {
			service.subscribe(client);
		} else if (device instanceof ISrsDevice) {
			ReceiverServiceManager.getInstance().subscribe(client);
		} else if (device instanceof IPointerDevice) {
			// The Mobi service manager is shared, so it is pointed at this device before the
			// client subscribes.
			MobiKwikServiceManager.getInstance().setCurrentMobiDevice((IPointerDevice) device);
			MobiKwikServiceManager.getInstance().subscribe(client);
		}
	}
}
