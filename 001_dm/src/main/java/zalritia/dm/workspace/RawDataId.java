package zalritia.dm.workspace;

/**
 * Kind of the raw data a Workspace command carries.
 */
public enum RawDataId
{
    /**
     * The value, not the ordinal, is written into the image command struct.
     */
    NOTE_IMAGE(1);

    private final int value;

    private RawDataId(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
