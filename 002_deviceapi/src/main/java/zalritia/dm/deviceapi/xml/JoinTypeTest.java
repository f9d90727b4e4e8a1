/*
 * Checks JoinType's display strings and that each constant answers true to its own predicate;
 * setUp and tearDown only call the base class and hold no state.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class JoinTypeTest extends TestCase {
    @Override
    protected void setUp() throws Exception {
           super.setUp();
    }

    public void testToString() throws Exception {
           // The display text differs from the constant name, and UNKNOWN renders as an empty
           // string.
           assertTrue(JoinType.REQUEST.toString().equals("Request"));
           assertTrue(JoinType.CONFIRMATION.toString().equals("Confirmation"));
           assertTrue(JoinType.PING.toString().equals("Ping"));
           assertTrue(JoinType.UNKNOWN.toString().equals(""));
    }

    public void testIsJoinRequest() throws Exception {
           assertTrue(JoinType.REQUEST.isJoinRequest());
    }

    public void testIsJoinConfirmation() throws Exception {
           assertTrue(JoinType.CONFIRMATION.isJoinConfirmation());
    }

    public void testIsPing() throws Exception {
           assertTrue(JoinType.PING.isPing());
    }

    public void testUnknown() throws Exception {
           assertTrue(JoinType.UNKNOWN.isUnknown());
    }

    @Override
    protected void tearDown() throws Exception {
           super.tearDown();
    }
}
