/*
 * Tests Join's id and clicker-mode accessors on a fresh Join that setUp creates for each test and
 * tearDown releases.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class JoinTest extends TestCase {
	
	Join join = null;

    @Override
    protected void setUp() throws Exception {
           super.setUp();
           join = new Join();
    }

    public void testGetID() {
    	String id = "50";
    	join.setId(id);
    	assertEquals(id, join.getId());
    }
    
    public void testGetClickerMode() {
    	// Null is stored as given, because it differs from the default UNKNOWN and setClickerMode
    	// checks only for equality.
    	join.setClickerMode(null);
    	assertNull(join.getClickerMode());
    	
    	ClickerMode mode = ClickerMode.HE;
    	join.setClickerMode(mode);
    	assertTrue(mode.equals(join.getClickerMode()));
    }

    @Override
    protected void tearDown() throws Exception {
           super.tearDown();
           join = null;
    }
    
    
}
