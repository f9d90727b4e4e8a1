/*
 * Runs JUnit 3 checks on Gen3SmaQuestion, building a new question in each test so no state carries
 * over between tests. The tests pair each setter with its getter, probe the range check on the
 * number of choices, and confirm that getCorrectAnswers throws. They also check one encoded
 * settings byte and the fixed values returned by the members that exist only for the IQuestion
 * contract.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.QuestionType;

import junit.framework.TestCase;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class Gen3SmaQuestionTest extends TestCase {

	@Override
	public void setUp() {

	}
	
	@Override
	public void tearDown() {
	}

	/**
	 * getCorrectAnswers always throws NotImplementedException, so the test passes only when that
	 * exception reaches the catch block and sets the flag.
	 */
	public void testGetCorrectAnswers() {
		boolean exceptionCaught = false;
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		try {
			q1.getCorrectAnswers();
		} catch (NotImplementedException e) {
			exceptionCaught = true;
		}
		if (!exceptionCaught) {
			fail("Should have thrown a NotImplementedException");
		}
	}

	/**
	 * Every value from KEY_LOCK_ALL (0) through KEY_ALLOW_ONE_TO_NINE_AND_ZERO (10) passes the
	 * setter's range check, so each is stored and read back unchanged.
	 */
	public void testGetNumberOfChoices() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		q1.setNumberOfChoices(8);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 8);
		q1.setNumberOfChoices(5);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 5);
		q1.setNumberOfChoices(4);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 4);
		q1.setNumberOfChoices(9);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 9);
		q1.setNumberOfChoices(10);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 10);
		q1.setNumberOfChoices(7);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 7);
		q1.setNumberOfChoices(6);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 6);
		q1.setNumberOfChoices(3);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 3);
		q1.setNumberOfChoices(2);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 2);
		q1.setNumberOfChoices(1);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 1);
		q1.setNumberOfChoices(0);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 0);
		// 0b00001111 (15) lies outside the 0 to 10 range but is accepted because the setter checks
		// for this exact value first.
		q1.setNumberOfChoices(0b00001111);
		assertEquals("Testing getNumberOfChoices", q1.getNumberOfChoices(), 0b00001111);
	}

	/**
	 * 99 fails both the 15 check and the 0 to 10 range, so the setter throws
	 * IllegalArgumentException and leaves numberOfChoices unchanged.
	 */
	public void testSetNumberOfChoices() {
		boolean exceptionCaught = false;
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		try {
			q1.setNumberOfChoices(99);
		} catch (IllegalArgumentException e) {
			exceptionCaught = true;
		}
		if (!exceptionCaught) {
			fail("Should have thrown an IllegalArgumentException");
		}
	}

	public void testGetAnswerFormat() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		q1.setAnswerFormat(AnswerFormat.NUMERIC);
		assertEquals("Testing getAnswerFormat", q1.getAnswerFormat(), AnswerFormat.NUMERIC);
		q1.setAnswerFormat(AnswerFormat.ALPHA);
		assertEquals("Testing getAnswerFormat", q1.getAnswerFormat(), AnswerFormat.ALPHA);
		q1.setAnswerFormat(AnswerFormat.LET_USER_CHOOSE_KEY_TYPE);
		assertEquals("Testing getAnswerFormat", q1.getAnswerFormat(), AnswerFormat.LET_USER_CHOOSE_KEY_TYPE);
		q1.setAnswerFormat(AnswerFormat.SMS_TEXT_MESSAGING);
		assertEquals("Testing getAnswerFormat", q1.getAnswerFormat(), AnswerFormat.SMS_TEXT_MESSAGING);
	}

	public void testSetAnswerFormat() {
	
	}

	/**
	 * customKeypadMask stays 0 and questionType stays MULTIPLE_CHOICE, so getFormattedByte takes
	 * the standard branch: with NUMERIC and 0 choices it gives (0 << 3) | 0b00000001, which is 1.
	 */
	public void testGetFormattedByte() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		q1.setAnswerFormat(AnswerFormat.NUMERIC);
		q1.setNumberOfChoices(0);
		assertEquals("testing getFormattedByte", q1.getFormattedByte(), 0b00000001);
	}

	/**
	 * ESSAY is stored as given; the question type is not checked against the answer format or the
	 * number of choices.
	 */
	public void testGetQuestionType() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		QuestionType qt = QuestionType.ESSAY;
		q1.setQuestionType(qt);
		assertEquals(qt, q1.getQuestionType());

	}

	public void testSetQuestionType() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		QuestionType qt = QuestionType.NUMERIC;
		q1.setQuestionType(qt);
		assertEquals(qt, q1.getQuestionType());
	}

	public void testGetCustomQKeypadMask() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		int custom = 4;
		q1.setCustomKeypadMask(custom);
		assertEquals(custom, q1.getCustomKeypadMask());
	}

	public void testSetCustomQKeypadMask() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		int custom = 2;
		q1.setCustomKeypadMask(custom);
		assertEquals(custom, q1.getCustomKeypadMask());
	}

	public void testGetChoices() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		assertNull(q1.getChoices());
	}

	public void testGetStem() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		assertNull(q1.getStem());
	}

	public void testGetId() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		assertEquals(0, q1.getId());
	}

	/**
	 * getTimeAllowed returns a new Double of -1 rather than null, so callers can unbox it without
	 * a null check.
	 */
	public void testGetTimeAllowed() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		assertNotNull(q1.getTimeAllowed());
	}

	public void testGetTimeRemaining() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		assertNotNull(q1.getTimeRemaining());
	}

	public void testRequiresAllCorrect() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		assertFalse(q1.requiresAllCorrect());
	}

	public void testIsTemporary() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		assertFalse(q1.isTemporary());
	}

	public void testGetNumberOfChances() {
		Gen3SmaQuestion q1 = new Gen3SmaQuestion();
		assertEquals(0, q1.getNumberOfChances());
	}

}
