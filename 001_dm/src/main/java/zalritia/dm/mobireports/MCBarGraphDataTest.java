/*
 * JUnit 3 tests for the bar-graph entry: they check that both constructors and the setters store
 * values that the getters return, that equals depends on every field and rejects null and other
 * types, and that compareTo returns 0 for matching categories. The shared fixture fields hold the
 * expected values.
 */
package zalritia.dm.mobireports;

import junit.framework.TestCase;

public class MCBarGraphDataTest extends TestCase {
	/**
	 * Fixture values reused by every test both to build instances and as expected results.
	 */
	private String category="category";
	private int numResponsesInCategory=10;
	private double percentResponsesInCategory=25.0;
	private Boolean isCorrect = Boolean.FALSE;
			
	public MCBarGraphDataTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testConstructor() {
		MCBarGraphData mcBarGraphData = new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory, isCorrect);
		assertEquals("See that we get back the category.", category, mcBarGraphData.getCategory());
		assertEquals("See that we get back the numResponsesInCategory.", numResponsesInCategory, mcBarGraphData.getNumResponsesInCategory());
		// Wrapping both doubles in Double.valueOf makes assertEquals compare them as objects,
		// exactly, without a delta argument.
		assertEquals("See that we get back the percentResponsesInCategory.", Double.valueOf(percentResponsesInCategory), Double.valueOf(mcBarGraphData.getPercentResponsesInCategory()));
		assertEquals("See that we get back the isCorrect.", isCorrect, mcBarGraphData.isCorrect());
	}

	public void testConstructorWithoutIsCorrect() {
		MCBarGraphData mcBarGraphData = new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory);
		assertEquals("See that we get back the category.", category, mcBarGraphData.getCategory());
		assertEquals("See that we get back the numResponsesInCategory.", numResponsesInCategory, mcBarGraphData.getNumResponsesInCategory());
		assertEquals("See that we get back the percentResponsesInCategory.", Double.valueOf(percentResponsesInCategory), Double.valueOf(mcBarGraphData.getPercentResponsesInCategory()));
		// booleanValue unboxes the result, so this asserts the stored default is false rather than
		// null.
		assertFalse("See that we get back the isCorrect as false.", mcBarGraphData.isCorrect().booleanValue());
	}

	/**
	 * Starts from an empty category, -1 and -1.0, then overwrites every field through setters; the
	 * assertions pass only if each setter replaces the constructor value.
	 */
	public void testConstructorWithNegativeValues() {
		MCBarGraphData mcBarGraphData = new MCBarGraphData("", -1, -1.0, Boolean.TRUE);
		mcBarGraphData.setCategory(category);
		mcBarGraphData.setCorrect(isCorrect);
		mcBarGraphData.setNumResponsesInCategory(numResponsesInCategory);
		mcBarGraphData.setPercentResponsesInCategory(percentResponsesInCategory);
		
		assertEquals("See that we get back the category.", category, mcBarGraphData.getCategory());
		assertEquals("See that we get back the numResponsesInCategory.", numResponsesInCategory, mcBarGraphData.getNumResponsesInCategory());
		assertEquals("See that we get back the percentResponsesInCategory.", Double.valueOf(percentResponsesInCategory), Double.valueOf(mcBarGraphData.getPercentResponsesInCategory()));
		assertEquals("See that we get back the isCorrect.", isCorrect, mcBarGraphData.isCorrect());
	}
	
	public void testEqualsTrue() {
		assertTrue("See that we get back the two are equal", new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory, isCorrect).equals(new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory, isCorrect)));
	}

	public void testEqualsFalse() {
		// The two instances differ only in isCorrect, so this shows that the flag takes part in
		// equals.
		assertFalse("See that we get back the two are not equal", new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory, isCorrect).equals(new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory, Boolean.TRUE)));
	}

	public void testEqualsFalseOnNull() {
		assertFalse("See that we get back the two are not equal", new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory, isCorrect).equals(null));
	}

	public void testEqualsFalseOnInvalidObject() {
		// An object of a different type must compare unequal even when its numbers are zero.
		assertFalse("See that we get back the two are not equal", new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory, isCorrect).equals(new QuestionData(0,0,0,0.0)));
	}

	public void testCompare() {
		// Same category on both sides, so compareTo must return 0.
		assertEquals("See that we get back 0l", 0, (new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory, isCorrect)).compareTo(new MCBarGraphData(category, numResponsesInCategory, percentResponsesInCategory, isCorrect)));
	}
}
