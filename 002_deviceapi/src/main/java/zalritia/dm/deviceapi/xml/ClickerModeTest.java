/*
 * JUnit 3 tests for ClickerMode covering the serial-number prefixes, the mode predicates and the
 * order of the array returned by CLICKER_MODES().
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class ClickerModeTest extends TestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testGetSerialPrefix() throws Exception {
        assertTrue(ClickerMode.HE.getSerialPrefix().equals("0"));
        assertTrue(ClickerMode.HE_LOANER.getSerialPrefix().equals("1"));
        assertTrue(ClickerMode.K12.getSerialPrefix().equals("2"));
        assertTrue(ClickerMode.PRS.getSerialPrefix().equals("3"));
        // UNKNOWN carries an empty prefix, the only mode whose prefix is not a single digit.
        assertTrue(ClickerMode.UNKNOWN.getSerialPrefix().equals(""));
    }

    public void testIsHE() throws Exception {
        assertTrue(ClickerMode.HE.isHE());
    }

    public void testIsHeLoaner() throws Exception {
        assertTrue(ClickerMode.HE_LOANER.isHELoaner());
    }

    public void testIsK12() throws Exception {
        assertTrue(ClickerMode.K12.isK12());
    }

    public void testIsPRS() throws Exception {
        assertTrue(ClickerMode.PRS.isPRS());
    }

    public void testIsUnknown() throws Exception {
        assertTrue(ClickerMode.UNKNOWN.isUnknown());
    }

    public void testGetModes() {
        ClickerMode modes[] =
                {ClickerMode.HE, ClickerMode.HE_LOANER, ClickerMode.K12, ClickerMode.PRS, ClickerMode.UNKNOWN};

        // CLICKER_MODES() hands back a clone, so the loop checks elements and their order rather
        // than array identity; the expected order matches declaration order HE, HE_LOANER, K12,
        // PRS, UNKNOWN.
        ClickerMode modes1[] = ClickerMode.CLICKER_MODES();
        for (int i = 0; i < modes.length; i++)
            assertEquals(modes[i], modes1[i]);

    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
