/*
 * Read-only view of graphics capability: availability from IServiceAvailability plus the device
 * client area.
 */
package zalritia.dm.deviceapi.xml;

public interface IGraphicsCapabilities extends IServiceAvailability
{
	DeviceClientArea getDeviceClientArea();
}
