package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The drawing area of a device's screen, in pixels, sent to clients with the graphics
 * capabilities.
 */
@Root(name = "DeviceClientArea", strict = false)
public class DeviceClientArea
{
	/**
	 * Both elements are optional, so a missing one reads as 0.
	 */
	@Element(required = false)
	private int height;

	@Element(required = false)
	private int width;

	public DeviceClientArea()
	{
	}

	/**
	 * Takes height first, then width.
	 */
	public DeviceClientArea(int height, int width)
	{
		this.height = height;
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}
}
