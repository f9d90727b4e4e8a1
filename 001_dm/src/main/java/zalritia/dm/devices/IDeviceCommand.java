package zalritia.dm.devices;

import zalritia.dm.IDevice;

/**
 * An action a soft key, pen button or touch object runs for a device.
 */
public interface IDeviceCommand
{
    /**
     * DeviceCommandAdapter also uses this as short description and toString.
     */
    public String getActionString();

    public String getShortDescription();

    /**
     * True when the command ran.
     */
    public boolean execute(IDevice device);

    public boolean isCommandSupported();

    /**
     * Value carried by the touch event that triggers the command.
     */
    public void setPayload(long payload);
}
