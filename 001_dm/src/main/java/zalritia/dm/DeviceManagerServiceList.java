package zalritia.dm;

import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The services of the running device manager: the clicker session service (id 0) and each
 * connected device of the list, by its device id.
 */
public class DeviceManagerServiceList implements IServiceList {
	private final InputDeviceListModel model;

	public DeviceManagerServiceList(InputDeviceListModel model) {
		this.model = model;
	}

	public List<IService> getServices() {
		// Rebuilt on every call, so it lists the devices connected at that moment.
		List<IService> services = new ArrayList<IService>();
		// The session service always comes first.
		services.add(SrsServiceManager.getInstance());
		for (IDevice device : model.getConnectedDevices()) {
			services.add(new ServiceWrapper(device));
		}
		return services;
	}

	public IService getService(int id) {
		for (IService service : getServices()) {
			// Ids are compared as text; each lookup rebuilds the list.
			if (service.getServiceID().equals(String.valueOf(id))) {
				return service;
			}
		}
		return null;
	}

	public String getXML() {
		return new ServiceListSerializer(getServices()).getXML();
	}
}
