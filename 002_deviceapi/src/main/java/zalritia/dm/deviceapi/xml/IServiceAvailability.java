package zalritia.dm.deviceapi.xml;

/**
 * Contract to handle when a concept exists and if it is enabled or not.
 */
public interface IServiceAvailability
{
	/**
	 * @return True if that capability or service is available, else False.
	 */	
	boolean isAvailable();
	
}
