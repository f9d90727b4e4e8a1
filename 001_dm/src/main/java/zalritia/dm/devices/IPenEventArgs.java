package zalritia.dm.devices;

/**
 * A pen button event at a screen position.
 */
public interface IPenEventArgs
{
    public PenButton getButton();

    /**
     * Screen coordinates where the button event happened.
     */
    public int getX();

    public int getY();
}
