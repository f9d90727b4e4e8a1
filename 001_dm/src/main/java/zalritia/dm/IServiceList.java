package zalritia.dm;

/**
 * The services the device manager offers to client programs.
 */
public interface IServiceList {
	/** @return the service with that id, or null */
	IService getService(int id);

	/** @return the list as a ServiceList XML document */
	String getXML();
}
