/*
 * Groups a device's receiver and graphics capability views.
 */
package zalritia.dm.deviceapi.xml;

public interface ISrsCapabilities
{
	public IReceiverCapabilities getReceiverCapabilities();
	public IGraphicsCapabilities getGraphicsCapabilities();	
}
