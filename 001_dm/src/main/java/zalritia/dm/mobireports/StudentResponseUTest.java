/*
 * Exercises StudentResponse with JUnit 3 test methods that each build fresh instances from the
 * shared string fields. They check the constructor and setters against the getters, equals for a
 * match, a mismatch, null and another type, and compareTo on two like responses.
 */
package zalritia.dm.mobireports;

import junit.framework.TestCase;

public class StudentResponseUTest extends TestCase {
	String id = "id";
	String name = "name";
	String responseContent = "responseContent";
	String responseTime = "responseTime";
	
    public StudentResponseUTest(String testName) {
        super(testName);
    }

    /*
     * @see TestCase#setUp()
     */
    public void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
	public void testConstructor() {
		// Passing false autoboxes it to a Boolean, which isCorrect hands back for assertFalse to
		// unbox.
		StudentResponse sr = new StudentResponse(id, name, responseContent, responseTime, false);
		assertEquals("See that we get back the id.", id, sr.getId());
		assertEquals("See that we get back the name.", name, sr.getName());
		assertEquals("See that we get back the responseContent.", responseContent, sr.getResponse());
        assertEquals("See that we get back the responseTime.", responseTime, sr.getTimeRemaining());
		assertFalse("See that the isCorrect value is acurate", sr.isCorrect());
	}
	
	public void testGettersAndSetters() {
		// Starts from empty strings, so each later getter result can only come from the setter
		// calls that follow.
		StudentResponse sr = new StudentResponse("", "", "", "", false);
		// check to make sure the isCorrect was set correctly to true
		sr.setCorrect(true);
		sr.setId(id);
		sr.setName(name);
		sr.setResponse(responseContent);
		sr.setTimeRemaining(responseTime);
		
		assertEquals("See that we get back the id.", id, sr.getId());
		assertEquals("See that we get back the name.", name, sr.getName());
		assertEquals("See that we get back the responseContent.", responseContent, sr.getResponse());
        assertEquals("See that we get back the responseTime.", responseTime, sr.getTimeRemaining());
		assertTrue("See that the isCorrect value is acurate", sr.isCorrect());
	}
		
	public void testEqualsTrue() {
		StudentResponse sr = new StudentResponse(id, name, responseContent, responseTime, false);
		StudentResponse sr2 = new StudentResponse(id, name, responseContent, responseTime, false);
		assertTrue("See that we get back the two are equal", sr.equals(sr2));
	}
	
	public void testEqualsFalse() {
		StudentResponse sr = new StudentResponse(id, name, responseContent, responseTime, false);
		// The first field equals checks already differs, "id" against "", so the comparison stops
		// there and returns false.
		StudentResponse sr2 = new StudentResponse("", "", "", "", false);
		assertFalse("See that we get back the two are equal", sr.equals(sr2));
	}

	public void testEqualsFalseOnNull() {
		StudentResponse sr = new StudentResponse(id, name, responseContent, responseTime, false);
		assertFalse("See that we get back the two are equal", sr.equals(null));
	}

	public void testEqualsFalseOnInvalidObject() {
		StudentResponse sr = new StudentResponse(id, name, responseContent, responseTime, false);
		// Any object that is not a StudentResponse fails the instanceof check before any field is
		// read.
		assertFalse("See that we get back the two are not equal", sr.equals( new MCBarGraphData("", -1, -1.0, true)));
	}

	public void testCompare() {
		// Because responseTime is a non-empty string, compareTo takes the time branch and compares
		// "responseTime" with itself, giving 0. The id parsing path is never reached here.
		StudentResponse sr = new StudentResponse(id, name, responseContent, responseTime, false);
		StudentResponse sr2 = new StudentResponse(id, name, responseContent, responseTime, false);
		int val = sr.compareTo( sr2 );
        assertEquals("See that we get back 0l", 0, val);
	}


}
