/*
 * JUnit 3 tests that each LevelType constant prints its label and that each predicate returns true
 * for its own constant.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class LevelTypeTest extends TestCase
{

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    public void testToString() throws Exception
    {
        // Since the labels equal the constant names, these checks would also match name(); only
        // case-exact text passes.
        assertTrue(LevelType.LOW.toString().equals("LOW"));
        assertTrue(LevelType.MEDIUM.toString().equals("MEDIUM"));
        assertTrue(LevelType.HIGH.toString().equals("HIGH"));
    }

    public void testIsLow() throws Exception
    {
        assertTrue(LevelType.LOW.isLow());
    }

    public void testIsMedium() throws Exception
    {
        assertTrue(LevelType.MEDIUM.isMedium());
    }

    public void testIsHigh() throws Exception
    {
        assertTrue(LevelType.HIGH.isHigh());
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();

    }
}
