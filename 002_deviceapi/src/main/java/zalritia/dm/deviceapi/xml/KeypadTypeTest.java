/*
 * JUnit 3 tests for KeypadType. One method checks the display label of each constant except
 * UNKNOWN, and one method per predicate asserts that it returns true for the constants it is meant
 * to accept. No test checks that a predicate returns false for other constants, so widening a
 * group would not fail any test here.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class KeypadTypeTest extends TestCase
{
    /**
     * setUp and tearDown only delegate to TestCase; there is no shared fixture because every test
     * reads the enum constants directly.
     */
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    public void testToString() throws Exception
    {
        // Labels are compared with equals, so spacing and letter case must match exactly, as in
        // "Virtual Clicker - PC" with its spaced hyphen.
        assertTrue(KeypadType.INFRARED.toString().equals("Infrared"));
        assertTrue(KeypadType.K12RF.toString().equals("K12 RF"));
        assertTrue(KeypadType.HERF.toString().equals("Higher Ed RF"));
        assertTrue(KeypadType.GEN2RF.toString().equals("Gen2 RF"));
        assertTrue(KeypadType.CPSIR.toString().equals("CPS IR"));
        assertTrue(KeypadType.CPS.toString().equals("CPS"));
        assertTrue(KeypadType.IR.toString().equals("PRS IR"));
        assertTrue(KeypadType.PRS_RF.toString().equals("PRS RF"));
        assertTrue(KeypadType.CRICKET.toString().equals("Cricket RF"));
        assertTrue(KeypadType.CRICKET_CLASSPACK.toString().equals("Cricket ClassPack RF"));
        assertTrue(KeypadType.VPRS_PDA.toString().equals("Virtual Clicker - PDA"));
        assertTrue(KeypadType.VPRS_DESKTOP.toString().equals("Virtual Clicker - PC"));
        assertTrue(KeypadType.LCD_MASTER.toString().equals("Instructor Clicker"));
        assertTrue(KeypadType.MAESTRO.toString().equals("Maestro"));
        assertTrue(KeypadType.IR_MASTER.toString().equals("IR Instructor"));
        assertTrue(KeypadType.GEN3RF.toString().equals("Gen3 RF"));
        assertTrue(KeypadType.GEN3_SPARK.toString().equals("Gen3 Spark"));
        assertTrue(KeypadType.GEN3_PING.toString().equals("Gen3 Ping"));
        assertTrue(KeypadType.GEN3_CYRILLIC.toString().equals("Gen3 Cyrillic"));
    }

    public void testIsRfLCD() throws Exception
    {
        assertTrue(KeypadType.PRS_RF.isRfLCD());
    }

    public void testIsIR() throws Exception
    {
        // Only IR is asserted; INFRARED, IR_MASTER and CPSIR are separate constants that isIr does
        // not accept.
        assertTrue(KeypadType.IR.isIr());
    }

    public void testIsCricketClasspack() throws Exception
    {
        assertTrue(KeypadType.CRICKET_CLASSPACK.isCricketClasspack());
    }

    public void testIsHigherEdCricketOrIr() throws Exception
    {
        // Both constants are joined with && in one assertion, so a failure does not say which
        // constant returned false.
        assertTrue(KeypadType.IR.isHigherEdCricketOrIr() && KeypadType.CRICKET.isHigherEdCricketOrIr());
    }

    public void testIsHigherEdCricket() throws Exception
    {
        assertTrue(KeypadType.CRICKET.isHigherEdCricket());
    }

    public void testIsMaestro() throws Exception
    {
        assertTrue(KeypadType.MAESTRO.isMaestro());
    }

    public void testIsLcdMaster() throws Exception
    {
        assertTrue(KeypadType.LCD_MASTER.isLcdMaster());
    }

    public void testIsRfInstructor() throws Exception
    {
        assertTrue(KeypadType.LCD_MASTER.isRfInstructor() && KeypadType.MAESTRO.isRfInstructor());
    }

    public void testIsIrInstructor() throws Exception
    {
        assertTrue(KeypadType.IR_MASTER.isIrInstructor());
    }

	public void testIsLCDorVirtual() throws Exception {
        // Covers all three constants that isLCDorVirtual accepts.
        assertTrue(KeypadType.PRS_RF.isLCDorVirtual() && KeypadType.VPRS_DESKTOP.isLCDorVirtual() && KeypadType.VPRS_PDA.isLCDorVirtual());
    }

    public void testIsZalritiaClicker() throws Exception
    {
        // Checks seven of the eight constants that isZalritiaClicker accepts; RESPONSE_CARD is not
        // asserted.
        assertTrue(KeypadType.INFRARED.isZalritiaClicker() && KeypadType.GEN2RF.isZalritiaClicker() &&
                KeypadType.GEN3RF.isZalritiaClicker() && KeypadType.CPSIR.isZalritiaClicker()
                && KeypadType.GEN3_SPARK.isZalritiaClicker() && KeypadType.GEN3_PING.isZalritiaClicker()
                && KeypadType.GEN3_CYRILLIC.isZalritiaClicker());
    }

    public void testConvertClickerResponse() throws Exception
    {
        // Asserts exactly the four constants that convertClickerResponse lists.
        assertTrue(KeypadType.IR.convertClickerResponse() && KeypadType.CRICKET.convertClickerResponse() &&
                KeypadType.CRICKET_CLASSPACK.convertClickerResponse() && KeypadType.INFRARED.convertClickerResponse());
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }
}
