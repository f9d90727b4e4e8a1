/*
 * Unit tests for the QuestionType constants. They check each constant's toString text, each isXxx
 * predicate on its own constant, and which constants report overrideAutoSend. setUp and tearDown
 * only call the superclass, so the tests share no fixture state.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class QuestionTypeTest extends TestCase
{
   protected void setUp() throws Exception
   {
      super.setUp();
   }

   /**
    * The strings are compared with equals, so case and spacing must match exactly.
    */
   public void testToString() throws Exception
   {
      assertTrue(QuestionType.ANSWER_SERIES.toString().equals("AnswerSeries"));
      assertTrue(QuestionType.MULTIPLE_CHOICE.toString().equals("MultipleChoice"));
      assertTrue(QuestionType.NUMERIC.toString().equals("Numeric"));
      assertTrue(QuestionType.SHORT_ANSWER.toString().equals("ShortAnswer"));
      assertTrue(QuestionType.SURVEY.toString().equals("Survey"));
      assertTrue(QuestionType.NO_VOTE.toString().equals("NoVote"));
      assertTrue(QuestionType.TRUE_FALSE.toString().equals("TrueFalse"));
      assertTrue(QuestionType.YES_NO.toString().equals("YesNo"));
      assertTrue(QuestionType.ESSAY.toString().equals("Essay"));
      assertTrue(QuestionType.PERFORMANCE.toString().equals("Performance"));
   }

   /**
    * Each predicate is checked only on its matching constant; no test confirms that the other
    * constants return false.
    */
   public void testIsAnswerSeries() throws Exception
   {
      assertTrue(QuestionType.ANSWER_SERIES.isAnswerSeries());
   }

   public void testIsMultipleChoice() throws Exception
   {
     assertTrue(QuestionType.MULTIPLE_CHOICE.isMultipleChoice());
   }

   public void testIsNumeric() throws Exception
   {
     assertTrue(QuestionType.NUMERIC.isNumeric());
   }

   public void testIsShortAnswer() throws Exception
   {
      assertTrue(QuestionType.SHORT_ANSWER.isShortAnswer());
   }

   public void testIsSurvey() throws Exception
   {
      assertTrue(QuestionType.SURVEY.isSurvey());
   }

   public void testIsNoVote() throws Exception
   {
      assertTrue(QuestionType.NO_VOTE.isNoVote());
   }

   public void testIsTrueFalse() throws Exception
   {
      assertTrue(QuestionType.TRUE_FALSE.isTrueFalse());
   }

   public void testIsYesNo() throws Exception
   {
      assertTrue(QuestionType.YES_NO.isYesNo());
   }

   public void testIsEssay() throws Exception
   {
      assertTrue(QuestionType.ESSAY.isEssay());
   }

   /**
    * The three constants are checked in one combined assertion, so a failure does not show which
    * of them returned false.
    */
   public void testOverrideAutoSend() throws Exception
   {
      assertTrue(QuestionType.NUMERIC.overrideAutoSend() && QuestionType.SHORT_ANSWER.overrideAutoSend() &&
         QuestionType.ANSWER_SERIES.overrideAutoSend());
   }

   protected void tearDown() throws Exception
   {
      super.tearDown();
   }
}
