/*
 * Plain data holder for what a receiver reports it can do: flags for supported answer kinds,
 * messaging, homework, login and availability, plus numeric limits on choices, students,
 * questions, correct answers, tests and answer lengths. Simple XML fills and writes the fields
 * directly through their annotations, and callers read them through the getters. Each setter only
 * stores its argument, so there is no validation and no rule tying a flag to its matching limit.
 */
package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, Simple skips child elements that have no matching field, so extra
 * capabilities in the XML do not break parsing.
 */
@Root(name = "ReceiverCapabilities", strict = false)
public class ReceiverCapabilities implements IReceiverCapabilities
{
   /**
    * Each element takes the field name as written, such as isLoginRequired, so renaming a field
    * changes the XML name that is read and written. Every element is optional, so an absent one
    * leaves the Java default in place.
    */
   @Element(required = false)
   private boolean isLoginRequired;

   @Element(required = false)
   private boolean isNumericSupported;

   @Element(required = false)
   private boolean isSmaSupported;

   @Element(required = false)
   private boolean isSymbolicNumericSupported;

   @Element(required = false)
   private boolean isAvailable;

   /**
    * An absent limit stays 0, so a 0 here cannot be told apart from a document that had no such
    * element.
    */
   @Element(required = false)
   private int maxChoices;

   @Element(required = false)
   private boolean shouldShowChannel;

   @Element(required = false)
   private int maxNumberOfStudents;

   @Element(required = false)
   private int maxNumberOfQuestions;

   @Element(required = false)
   private int maxNumberOfCorrectAnswers;

   @Element(required = false)
   private int maxNumberOfTest;

   @Element(required = false)
   private boolean isShortAnswerSupported;

   @Element(required = false)
   private int maxNumberOfShortAnswerCharacters;

   @Element(required = false)
   private boolean isEssayAnswerSupported;

   /**
    * This is a plain count, like the short answer limit; nothing ties it to
    * isEssayAnswerSupported.
    */
   @Element(required = false)
   private int maxNumberOfEssayAnswerCharacters;

   @Element(required = false)
   private boolean isHomeworkSupported;

   @Element(required = false)
   private boolean isGlobalMessagingSupported;

   @Element(required = false)
   private boolean isIndividualMessagingSupported;

   public void setNumericSupported(boolean isNumericSupported)
   {
      this.isNumericSupported = isNumericSupported;
   }

   public boolean isNumericSupported()
   {
      return isNumericSupported;
   }

   public void setSmaSupported(boolean isSmaSupported)
   {
      this.isSmaSupported = isSmaSupported;
   }

   public boolean isSmaSupported()
   {
      return isSmaSupported;
   }

   public void setSymbolicNumericSupported(boolean isSymbolicNumericSupported)
   {
      this.isSymbolicNumericSupported = isSymbolicNumericSupported;
   }

   public boolean isSymbolicNumericSupported()
   {
      return isSymbolicNumericSupported;
   }

   /**
    * The value is stored as given, so zero or negative limits are accepted without checks.
    */
   public void setMaxChoices(int maxChoices)
   {
      this.maxChoices = maxChoices;
   }

   public int getMaxChoices()
   {
      return maxChoices;
   }

   public void setShouldShowChannel(boolean shouldShowChannel)
   {
      this.shouldShowChannel = shouldShowChannel;
   }

   /**
    * This accessor has the same name as its field, with no is or get prefix. Simple maps the
    * annotated fields rather than the accessors, so the name has no effect on the XML.
    */
   public boolean shouldShowChannel()
   {
      return shouldShowChannel;
   }

   public void setEssayAnswerSupported(boolean isEssayAnswerSupported)
   {
      this.isEssayAnswerSupported = isEssayAnswerSupported;
   }

   public boolean isEssayAnswerSupported()
   {
      return isEssayAnswerSupported;
   }

   public void setMaxNumberOfEssayAnswerCharacters(int maxNumberOfEssayAnswerCharacters)
   {
      this.maxNumberOfEssayAnswerCharacters = maxNumberOfEssayAnswerCharacters;
   }

   public int getMaxNumberOfEssayAnswerCharacters()
   {
      return maxNumberOfEssayAnswerCharacters;
   }

   public void setAvailable(boolean isAvailable)
   {
      this.isAvailable = isAvailable;
   }

   public boolean isAvailable()
   {
      return isAvailable;
   }

   public void setMaxNumberOfStudents(int maxNumberOfStudents)
   {
      this.maxNumberOfStudents = maxNumberOfStudents;
   }

   public int getMaxNumberOfStudents()
   {
      return maxNumberOfStudents;
   }

   public void setMaxNumberOfTest(int maxNumberOfTest)
   {
      this.maxNumberOfTest = maxNumberOfTest;
   }

   public int getMaxNumberOfTest()
   {
      return maxNumberOfTest;
   }

   public void setMaxNumberOfQuestions(int maxNumberOfQuestions)
   {
      this.maxNumberOfQuestions = maxNumberOfQuestions;
   }

   public int getMaxNumberOfQuestions()
   {
      return maxNumberOfQuestions;
   }

   public void setMaxNumberOfCorrectAnswers(int maxNumberOfCorrectAnswers)
   {
      this.maxNumberOfCorrectAnswers = maxNumberOfCorrectAnswers;
   }

   public int getMaxNumberOfCorrectAnswers()
   {
      return maxNumberOfCorrectAnswers;
   }

   public void setShortAnswerSupported(boolean isShortAnswerSupported)
   {
      this.isShortAnswerSupported = isShortAnswerSupported;
   }

   public boolean isShortAnswerSupported()
   {
      return isShortAnswerSupported;
   }

   public void setMaxNumberOfShortAnswerCharacters(int maxNumberOfShortAnswerCharacters)
   {
      this.maxNumberOfShortAnswerCharacters = maxNumberOfShortAnswerCharacters;
   }

   public int getMaxNumberOfShortAnswerCharacters()
   {
      return maxNumberOfShortAnswerCharacters;
   }

   public void setGlobalMessagingSupported(boolean isGlobalMessagingSupported)
   {
      this.isGlobalMessagingSupported = isGlobalMessagingSupported;
   }

   public boolean isGlobalMessagingSupported()
   {
      return isGlobalMessagingSupported;
   }

   public void setHomeworkSupported(boolean isHomeworkSupported)
   {
      this.isHomeworkSupported = isHomeworkSupported;
   }

   public boolean isHomeworkSupported()
   {
      return isHomeworkSupported;
   }

   public void setIndividualMessagingSupported(boolean isIndividualMessagingSupported)
   {
      this.isIndividualMessagingSupported = isIndividualMessagingSupported;
   }

   public boolean isIndividualMessagingSupported()
   {
      return isIndividualMessagingSupported;
   }

   public void setLoginRequired(boolean isLoginRequired)
   {
      this.isLoginRequired = isLoginRequired;
   }

   public boolean isLoginRequired()
   {
      return isLoginRequired;
   }
}
