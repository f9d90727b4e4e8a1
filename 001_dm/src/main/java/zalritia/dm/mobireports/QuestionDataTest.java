/*
 * Exercises QuestionData with JUnit 3 tests: each test builds fresh instances from the fixture
 * fields below and checks that both constructors, the getters and setters, the percent string,
 * equals and compareTo return the expected values. No test changes a fixture field, and setUp and
 * tearDown only delegate to TestCase, so the tests do not depend on each other.
 */
package zalritia.dm.mobireports;

import junit.framework.TestCase;

/**
 * JUnit test for the question data class.
 */
public class QuestionDataTest extends TestCase
{

	private int questionNumber = 1;
	private int numCorrect = 10;
	private int numIncorrect = 5;
	private int numStudents = 32;
	/**
	 * The long literal 20L widens to the double 20.0, so the percent string check below expects
	 * "20%".
	 */
	private double percentCorrect = 20L;
	
	public QuestionDataTest( String name )
	{
		super(name);
	}

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Test the constructor.
	 */
	public void testConstructor()
	{
		QuestionData qd = new QuestionData(questionNumber, numCorrect, numIncorrect, percentCorrect);

		assertEquals("See that we get back the questionNumber.", questionNumber, qd.getQuestionNumber());
		// The four-argument constructor never sets numStudents, so it keeps its field default of
		// 0.
		assertEquals("See that we get back the numStudents.", 0, qd.getNumStudents());
		assertEquals("See that we get back the numCorrect.", numCorrect, qd.getNumCorrect());
		assertEquals("See that we get back the numIncorrect.", numIncorrect, qd.getNumIncorrect());
		// Boxing both sides selects the Object overload of assertEquals, which compares the
		// doubles through Double.equals, with no tolerance.
		assertEquals("See that we get back the percentCorrect.", (Double)percentCorrect, (Double)qd.getPercentCorrect());
	}

	/**
	 * Test the constructor with number of students parameter.
	 */
	public void testConstructorWithStudents()
	{
		QuestionData qd = new QuestionData(questionNumber, numCorrect, numIncorrect, numStudents, percentCorrect);

		assertEquals("See that we get back the questionNumber.", questionNumber, qd.getQuestionNumber());
		assertEquals("See that we get back the numStudents.", numStudents, qd.getNumStudents());
		assertEquals("See that we get back the numCorrect.", numCorrect, qd.getNumCorrect());
		assertEquals("See that we get back the numIncorrect.", numIncorrect, qd.getNumIncorrect());
	    assertEquals("See that we get back the percentCorrect.", (Double)percentCorrect, (Double)qd.getPercentCorrect());
	}
	
	/**
	 * Test the getters and setters.
	 */
	public void testGettersAndSetters()
	{
		// 0L widens to 0.0, so every field starts at zero and each setter's effect is visible.
		QuestionData qd = new QuestionData(0, 0, 0, 0L);
		qd.setQuestionNumber(questionNumber);
		qd.setNumStudents(numStudents);
		qd.setNumCorrect(numCorrect);
		qd.setNumIncorrect(numIncorrect);
		qd.setPercentCorrect(percentCorrect);
		
		assertEquals("See that we get back the questionNumber.", questionNumber, qd.getQuestionNumber());
		assertEquals("See that we get back the numStudents.", numStudents, qd.getNumStudents());
		assertEquals("See that we get back the numCorrect.", numCorrect, qd.getNumCorrect());
		assertEquals("See that we get back the numIncorrect.", numIncorrect, qd.getNumIncorrect());
	    assertEquals("See that we get back the percentCorrect.", (Double)percentCorrect, (Double)qd.getPercentCorrect());
	    // getPercentCorrectStr rounds 20.0 half-even to scale 0, giving 20, then appends a percent
	    // sign.
	    assertEquals("See that we get back the percentCorrect as a string.", "20%", qd.getPercentCorrectStr());
	}

	/**
	 * Test equals method for equality.
	 */
	public void testEqualsTrue()
	{
		assertTrue("See that we get back the two are equal", 
				   new QuestionData(questionNumber, numCorrect, numIncorrect, percentCorrect).equals( 
			       new QuestionData(questionNumber, numCorrect, numIncorrect, percentCorrect)));
	}
	
	/**
	 * Test equals method for inequality.
	 */
	public void testEqualsFalse()
	{
		// The instances differ in questionNumber, numCorrect, numIncorrect and percentCorrect, so
		// equals returns false; numStudents alone would not decide it, because equals never reads
		// it.
		assertFalse("See that we get back the two are equal",  
					new QuestionData(questionNumber, numCorrect, numIncorrect, numStudents, percentCorrect).equals(
			        new QuestionData(0, 0, 0, 0L)));
	}
	
	/**
	 * Test equals method for null object.
	 */
	public void testEqualsFalseOnNull()
	{
		assertFalse("See that we get back the two are equal",  
					new QuestionData(questionNumber, numCorrect, numIncorrect, percentCorrect).equals(null));
	}
	
	/**
	 * Test equals method for invalid object of another type.
	 */
	public void testEqualsFalseOnInvalidObject()
	{
		// equals compares fields only when the argument is an IQuestionData and returns false for
		// any other argument.
		assertFalse("See that we get back the two are not equal",  
					new QuestionData(questionNumber, numCorrect, numIncorrect, percentCorrect).equals(
				    new MCBarGraphData("", -1, -1, true)));
	}
	
	/**
	 * Test to see if we get back what we expect when comparing to objects.
	 */
	public void testCompare()
	{
        // compareTo reads only questionNumber, so two instances with the same question number
        // compare as 0 whatever their other fields.
        assertEquals("See that we get back 0l", 0,
		   new QuestionData(questionNumber, numCorrect, numIncorrect, percentCorrect).compareTo( 
		   new QuestionData(questionNumber, numCorrect, numIncorrect, percentCorrect)));
	}
}
