package zalritia.dm.devices;

import zalritia.dm.IPointerDevice;

/**
 * Told of pen button presses, releases and double taps.
 */
public interface IPenListener
{
    /**
     * Each call names the device, so one listener can follow several pens.
     */
    public void onPenDown(IPointerDevice device, IPenEventArgs eventArgs);

    public void onPenUp(IPointerDevice device, IPenEventArgs eventArgs);

    public void onPenDoubleTap(IPointerDevice device, IPenEventArgs eventArgs);
}
