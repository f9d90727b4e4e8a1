package zalritia.dm.devices;

/**
 * Pen buttons, valued by their bit in a device message's button state.
 */
public enum PenButton
{
    /**
     * Each button is a separate bit, so one button state can hold several buttons at once.
     */
    TIP(1), LOWER(2), UPPER(4);

    private final int value;

    private PenButton(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
