package zalritia.dm.devices;

import zalritia.dm.IDevice;

/**
 * Base of the serialisable commands: holds the payload and shows the action string. A command
 * that does not override execute does nothing and reports false.
 */
public abstract class DeviceCommandAdapter implements IDeviceCommand
{
    /**
     * Set from the triggering touch event; subclasses read it through getPayload.
     */
    private long payload;

    public String getActionString()
    {
        return "";
    }

    public boolean execute(IDevice device)
    {
        return false;
    }

    /**
     * Supported unless a subclass says otherwise.
     */
    public boolean isCommandSupported()
    {
        return true;
    }

    public String getShortDescription()
    {
        // Short description and toString both follow getActionString, so overriding that changes
        // all three.
        return getActionString();
    }

    public void setPayload(long payload)
    {
        this.payload = payload;
    }

    public long getPayload()
    {
        return payload;
    }

    @Override
    public String toString()
    {
        return getActionString();
    }
}
