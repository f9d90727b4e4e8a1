/*
 * Immutable pen event: which button acted and the position it reported; PenEventHandler reads only
 * the button.
 */
package zalritia.dm.devices;

public class PenEventArgs implements IPenEventArgs
{
    private final PenButton button;
    private final int x;
    private final int y;

    public PenEventArgs(PenButton button, int x, int y)
    {
        this.button = button;
        this.x = x;
        this.y = y;
    }

    public PenButton getButton()
    {
        return button;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
}
