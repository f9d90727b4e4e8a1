/*
 * Holds a device's graphics capability for XML reading and writing: an optional client-area
 * element plus an availability flag exposed through IServiceAvailability.
 */
package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict=false, XML may carry elements and attributes that this class does not map without
 * failing the read.
 */
@Root(name = "GraphicsCapabilities", strict = false)
public class GraphicsCapabilities implements
		IGraphicsCapabilities
{

	@Element(required=false)
	private DeviceClientArea deviceClientArea;
	
	/**
	 * This optional attribute is named after the field; when it is absent the field stays false,
	 * so a missing attribute reads as unavailable.
	 */
	@Attribute(required=false)
	private boolean isAvailable;

	

	/**
	 * @return the deviceClientArea
	 */
	public DeviceClientArea getDeviceClientArea()
	{
		return deviceClientArea;
	}

	
	/**
	 * @param deviceClientArea the deviceClientArea to set
	 */
	public void setDeviceClientArea(DeviceClientArea deviceClientArea)
	{
		this.deviceClientArea = deviceClientArea;
	}

	/* (non-Javadoc)
	 * @see zalritia.dm.deviceapi.xml.IGraphicsCapabilities#isAvailable()
	 */
	@Override
	public boolean isAvailable()
	{
		return this.isAvailable;
	}

	/**
	 * @param isAvailable the isAvailable to set
	 */
	public void setAvailable(boolean isAvailable)
	{
		this.isAvailable = isAvailable;
	}
	
	

}
