/*
 * Three levels, LOW, MEDIUM and HIGH, whose toString label equals the constant name, with one
 * predicate per level.
 */
package zalritia.dm.deviceapi.xml;

public enum LevelType
{
    LOW("LOW"),
    MEDIUM("MEDIUM"),
    HIGH("HIGH");

    private final String kName;

    LevelType(String name)
    {
        kName = name;
    }

    public String toString()
    {
        return kName;
    }

    public boolean isLow()
    {
        return this.equals(LOW);
    }

    public boolean isMedium()
    {
        return this.equals(MEDIUM);
    }

    public boolean isHigh()
    {
        return this.equals(HIGH);
    }
}
