package zalritia.dm.devices;

/**
 * Follows a 9-point calibration as the device reports it.
 */
public interface ICalibrateListener
{
    /**
     * The device took a point; the next one is due.
     */
    public void nextPoint();

    public void resetCalibration();

    public void exitCalibration();
}
