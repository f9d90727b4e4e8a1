package zalritia.dm;

import zalritia.dm.deviceapi.xml.DMSerializer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Writes a list of services as a ServiceList document, or reads one back.
 */
@Root(name = "ServiceList")
public class ServiceListSerializer {
	/**
	 * For a serializer built from a list, this is only filled while getXML runs; for one read from
	 * XML, it holds the parsed entries.
	 */
	@ElementList(inline = true, entry = "Service", required = false)
	private List<ServiceWrapper> services = new ArrayList<ServiceWrapper>();

	/** The services to write; read when the XML is asked for, so later additions are included. */
	private List<? extends IService> source;

	private ServiceListSerializer() {
		// Default constructor required for XML serialization
	}

	public ServiceListSerializer(List<? extends IService> serviceList) {
		source = serviceList;
	}

	/**
	 * @param xml a ServiceList document
	 * @throws IllegalArgumentException when it cannot be read
	 */
	public ServiceListSerializer(String xml) {
		ServiceListSerializer read = (ServiceListSerializer) new DMSerializer().deserialize(xml, ServiceListSerializer.class);
		// A null result means the text was not a readable ServiceList.
		if (read == null) {
			throw new IllegalArgumentException("Not a service list: " + xml);
		}
		services = read.services;
	}

	public List<IService> getServiceList() {
		// Returns a copy, so callers cannot change the entries that were read.
		return new ArrayList<IService>(services);
	}

	public String getXML() {
		// Rebuilt on every call, so the XML shows the source list as it is now.
		services = new ArrayList<ServiceWrapper>();
		for (IService service : source) {
			services.add(new ServiceWrapper(service));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DMSerializer().serialize(out, this);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
