/*
 * Lists the keypad device types, each carrying a display label that toString returns.
 * getKeypadType maps a constant name string back to a constant. The is... predicates and
 * convertClickerResponse sort the constants into groups that callers test instead of comparing
 * constants directly. Several groups overlap; for example CRICKET is in isHigherEdCricket,
 * isHigherEdCricketOrIr and convertClickerResponse.
 */
package zalritia.dm.deviceapi.xml;

public enum KeypadType
{
    INFRARED("Infrared"),
    K12RF("K12 RF"),
    HERF("Higher Ed RF"),
    GEN2RF("Gen2 RF"),
    CPSIR("CPS IR"),
    CPS("CPS"),
    IR("PRS IR"),
    PRS_RF("PRS RF"),
    CRICKET("Cricket RF"),
    CRICKET_CLASSPACK("Cricket ClassPack RF"),
    VPRS_DESKTOP("Virtual Clicker - PC"),
    VPRS_PDA("Virtual Clicker - PDA"),
    LCD_MASTER("Instructor Clicker"),
    MAESTRO("Maestro"),
    IR_MASTER("IR Instructor"),
    GEN3RF("Gen3 RF"),
    GEN3_SPARK("Gen3 Spark"),
    GEN3_PING("Gen3 Ping"),
    GEN3_CYRILLIC("Gen3 Cyrillic"),
    RESPONSE_CARD("Response Card"),
    UNKNOWN("Unknown");

    /**
     * Display label given in each constant's declaration; it may contain spaces and differs from
     * name().
     */
    private final String kName;

    KeypadType(String name)
    {
        kName = name;
    }

    /**
     * @param name - the enum constant name of the keypad type
     * @return the keypadType for the string or null if it is not found. Letter case sensitive.
     */
    public static KeypadType getKeypadType(String name)
    {
        // Compares against name(), not the label, and is case sensitive: "PRS_RF" returns PRS_RF,
        // while "PRS RF" or "prs_rf" returns null, as does a null argument.
        KeypadType keypadType = null;

        if (name != null)
        {
            for (KeypadType i : KeypadType.values())
            {
                if (i.name().equals(name))
                {
                    keypadType = i;
                    break;
                }
            }
        }

        return keypadType;
    }

    /**
     * Because this returns the label, toString output cannot be fed back into getKeypadType; pass
     * name() for that.
     */
    public String toString()
    {
        return kName;
    }

    public boolean isRfLCD()
    {
        return this.equals(PRS_RF);
    }

    public boolean isIr()
    {
        return this.equals(IR);
    }


    public boolean isCricketClasspack()
    {
        return this.equals(CRICKET_CLASSPACK);
    }

    public boolean isHigherEdCricketOrIr()
    {
        return this.equals(CRICKET) || this.equals(IR);
    }

    public boolean isHigherEdCricket()
    {
        return this.equals(CRICKET);
    }

    public boolean isMaestro()
    {
        return this.equals(MAESTRO);
    }

    public boolean isLcdMaster()
    {
        return this.equals(LCD_MASTER);
    }

    /**
     * IR_MASTER is not included here; it has its own isIrInstructor check.
     */
    public boolean isRfInstructor()
    {
        return this.equals(LCD_MASTER) || this.equals(MAESTRO);
    }

    public boolean isIrInstructor()
    {
        return this.equals(IR_MASTER);
    }
    
    public boolean isLCDorVirtual()
    {
        return (this.equals(PRS_RF) ||
                this.equals(VPRS_DESKTOP) ||
                this.equals(VPRS_PDA));
    }

    /**
     * True for eight constants. K12RF, HERF, CPS, IR, PRS_RF, UNKNOWN and the Cricket, virtual and
     * instructor types return false.
     */
    public boolean isZalritiaClicker()
    {
        return (this.equals(RESPONSE_CARD) ||
                this.equals(INFRARED) ||
                this.equals(GEN2RF) ||
                this.equals(GEN3RF) ||
                this.equals(GEN3_SPARK) ||
                this.equals(GEN3_PING)||
                this.equals(GEN3_CYRILLIC) ||
                this.equals(CPSIR));
    }

    /**
     * @return boolean; true for the device types (IR, Cricket, Cricket ClassPack, Infrared) whose responses need converting
     */
    public boolean convertClickerResponse()
    {
        // INFRARED is the only constant in both this group and isZalritiaClicker.
        return this.equals(IR) || this.equals(CRICKET) || this.equals(CRICKET_CLASSPACK) || this.equals(INFRARED);
    }
}
