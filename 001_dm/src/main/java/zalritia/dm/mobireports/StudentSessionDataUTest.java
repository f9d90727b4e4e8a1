/*
 * Checks StudentSessionData with JUnit 3 methods that share one set of field values. They cover
 * both constructors, clamping of negative input, the plain setters with the rounded percent
 * string, and the setter that derives the percent from counts. They also test equals against an
 * equal object, a differing one, null and another type.
 */
package zalritia.dm.mobireports;

import junit.framework.TestCase;

public class StudentSessionDataUTest extends TestCase {
	private String id = "id";
	private String name = "name";
	/**
	 * The percent is kept apart from the counts. 10 of 20 would be 50, yet the five-argument
	 * constructor and setStudentPercentCorrect store 80 as given, while
	 * setNumQuestionsCorrectAndTotal recomputes it.
	 */
	private double studentPercentCorrect = 80;
	private int numQuestionsAnsweredCorrect = 10;
	private int numQuestionsTotal = 20;

    public StudentSessionDataUTest(String testName) {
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

	public void testConstructorWithId() {
		// Only the id is set by this constructor; name stays null and the counts and percent keep
		// their defaults of zero.
		StudentSessionData ssd = new StudentSessionData(this.id);
		assertEquals("See that we get back the id.", id, ssd.getId());
	}

	public void testConstructor() {
		StudentSessionData ssd = new StudentSessionData(this.id, this.name,
				this.numQuestionsAnsweredCorrect, this.numQuestionsTotal, this.studentPercentCorrect);
		assertEquals("See that we get back the id.", id, ssd.getId());
		assertEquals("See that we get back the name.", name, ssd.getName());
		assertEquals("See that we get back the numQuestionsAnsweredCorrect.", numQuestionsAnsweredCorrect, ssd.getNumQuestionsAnsweredCorrect());
		assertEquals("See that we get back the numQuestionsTotal.", numQuestionsTotal, ssd.getNumQuestionsTotal());
		assertEquals("See that we get back the studentPercentCorrect.", studentPercentCorrect, ssd.getStudentPercentCorrect());
	}

	public void testConstructorWithNegativeValues() {
		// Each -1 is below zero, so the constructor replaces it with 0 before calling the setters,
		// which is what the asserts below expect.
		StudentSessionData ssd = new StudentSessionData(this.id, this.name,
				-1, -1, -1);
		assertEquals("See that we get back the id.", id, ssd.getId());
		assertEquals("See that we get back the name.", name, ssd.getName());
		assertEquals("See that we get back the numQuestionsAnsweredCorrect.", 0, ssd.getNumQuestionsAnsweredCorrect());
		assertEquals("See that we get back the numQuestionsTotal.", 0, ssd.getNumQuestionsTotal());
		assertEquals("See that we get back the studentPercentCorrect.", 0.0, ssd.getStudentPercentCorrect());
	}

	public void testGettersAndSetters() {
		StudentSessionData ssd = new StudentSessionData("");
		ssd.setId(id);
		ssd.setName(name);
		ssd.setNumQuestionsTotal(numQuestionsTotal);
		ssd.setNumQuestionsAnsweredCorrect(numQuestionsAnsweredCorrect);
		ssd.setStudentPercentCorrect(studentPercentCorrect);
		assertEquals("See that we get back the id.", id, ssd.getId());
		assertEquals("See that we get back the name.", name, ssd.getName());
		assertEquals("See that we get back the numQuestionsAnsweredCorrect.", numQuestionsAnsweredCorrect, ssd.getNumQuestionsAnsweredCorrect());
		assertEquals("See that we get back the numQuestionsTotal.", numQuestionsTotal, ssd.getNumQuestionsTotal());
		assertEquals("See that we get back the studentPercentCorrect.", studentPercentCorrect, ssd.getStudentPercentCorrect());
		// The stored 80.0 becomes a BigDecimal, is rounded to scale 0 with half-even rounding to
		// 80, and gains a percent sign, giving "80%".
		assertEquals("See that we get back the studentPercentCorrect as a string.", "80%", ssd.getStudentPercentCorrectStr());
	}

	public void testNumQuestionsCorrectAndTotal() {
		StudentSessionData ssd = new StudentSessionData("");
		// With 10 correct of 20, the percent is 100.0 * 10 / 20 = 50.0, rounded half-even to two
		// decimals, so it stays 50.0. A total of 0 would leave it at 0.
		ssd.setNumQuestionsCorrectAndTotal(numQuestionsAnsweredCorrect, numQuestionsTotal);
		assertEquals("See that we get back the numQuestionsAnsweredCorrect.", numQuestionsAnsweredCorrect, ssd.getNumQuestionsAnsweredCorrect());
		assertEquals("See that we get back the numQuestionsTotal.", numQuestionsTotal, ssd.getNumQuestionsTotal());
		assertEquals("See that we get back the studentPercentCorrect.", 50.0, ssd.getStudentPercentCorrect());
	}

	public void testEqualsTrue() {
		StudentSessionData ssd = new StudentSessionData(this.id, this.name,
				this.numQuestionsAnsweredCorrect, this.numQuestionsTotal, this.studentPercentCorrect);
		StudentSessionData ssd2 = new StudentSessionData(this.id, this.name,
				this.numQuestionsAnsweredCorrect, this.numQuestionsTotal, this.studentPercentCorrect);

		assertTrue("See that we get back the two are equal", ssd.equals(ssd2));
	}

	public void testEqualsFalse() {
		StudentSessionData ssd = new StudentSessionData(this.id, this.name,
				this.numQuestionsAnsweredCorrect, this.numQuestionsTotal, this.studentPercentCorrect);
		// After clamping, ssd2 holds 0, 0 and 0.0. Id and name match, so equals fails once the
		// percents, 80.0 and 0.0, are compared.
		StudentSessionData ssd2 = new StudentSessionData(this.id, this.name,
				-1, -1, -1);
		assertFalse("See that we get back the two are not equal", ssd.equals(ssd2));
	}

	public void testEqualsFalseOnNull() {
		StudentSessionData ssd = new StudentSessionData(this.id, this.name,
				this.numQuestionsAnsweredCorrect, this.numQuestionsTotal, this.studentPercentCorrect);
		// equals returns false on null before any field is read.
		assertFalse("See that we get back the two are not equal", ssd.equals(null));
	}

	public void testEqualsFalseOnInvalidObject() {
		StudentSessionData ssd = new StudentSessionData(this.id, this.name,
				this.numQuestionsAnsweredCorrect, this.numQuestionsTotal, this.studentPercentCorrect);
		// An argument that is not a StudentSessionData returns false at the instanceof check.
		assertFalse("See that we get back the two are not equal", ssd.equals( new QuestionData(0, 0, 0, 0.0)));
	}

}
