/*
 * JUnit 3 tests for AnswerFormat that check the display string of four constants and that each
 * tested is-predicate returns true for its own constant; setUp and tearDown only defer to
 * TestCase.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class AnswerFormatTest extends TestCase {

    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testIsToString() throws Exception {
        // toString returns the description given to the enum constructor, not the constant name,
        // so these compare against the human-readable labels.
        assertTrue(AnswerFormat.ALPHA.toString().equals("Alpha"));
        assertTrue(AnswerFormat.LET_USER_CHOOSE_KEY_TYPE.toString().equals("Let user choose key type"));
        assertTrue(AnswerFormat.NUMERIC.toString().equals("Numeric"));
        assertTrue(AnswerFormat.SMS_TEXT_MESSAGING.toString().equals("SMS text messaging"));
    }

    public void testIsAlpha() throws Exception {
        assertTrue(AnswerFormat.ALPHA.isAlpha());
    }

    public void testIsNumeric() throws Exception {
        assertTrue(AnswerFormat.NUMERIC.isNumeric());
    }

    public void testIsLetUserChooseKeyType() throws Exception {
        assertTrue(AnswerFormat.LET_USER_CHOOSE_KEY_TYPE.isLetUserChooseKeyType());
    }

    public void testIsSmsTextMessaging() throws Exception {
        assertTrue(AnswerFormat.SMS_TEXT_MESSAGING.isSmsTextMessaging());
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
