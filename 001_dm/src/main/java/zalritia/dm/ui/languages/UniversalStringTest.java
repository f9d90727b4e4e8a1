/*
 * Checks that four of the fixed names return their exact literal text from toString; FLOW_NAME and
 * WHITEBOARD_NAME are not asserted here.
 */
package zalritia.dm.ui.languages;

import junit.framework.TestCase;

public class UniversalStringTest extends TestCase {
    
    public void testUniversalString() {
        assertEquals("Device Manager", UniversalString.DEVICE_MANAGER_NAME.toString()); //$NON-NLS-1$
        assertEquals("CPS", UniversalString.CPS_NAME.toString()); //$NON-NLS-1$
        assertEquals("Response", UniversalString.RESPONSE_NAME.toString()); //$NON-NLS-1$
        assertEquals("Workspace", UniversalString.WORKSPACE_NAME.toString()); //$NON-NLS-1$
    }
    
}
