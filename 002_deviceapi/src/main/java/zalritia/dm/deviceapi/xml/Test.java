package zalritia.dm.deviceapi.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Test", strict = false)
public class Test implements ITest
{
   private static final Logger logger = Logger.getLogger(Test.class.getName());

   /** List of questions in the test. */
   @ElementList(required = false, inline=true)
   private List<IQuestion> questions = new ArrayList<IQuestion>();

   /** Name of the test. */
   @Attribute(required= false)
   private String name = "default";
   
   /** Creates an empty test. */
   public Test() { }

   /**
    * Creates a copy of the given test.
    * @param test the {@link ITest} object
    */
   public Test(ITest test)
   {
      // A null source, or a source with a null question list, gives the defaults: name "default"
      // and no questions.
      if(test != null)
      {
         // The name is copied as given, so it can become null even though the default is
         // "default".
         name = test.getName();
         List<IQuestion> temp = test.getQuestions();
         if(temp != null)
         {
            for(IQuestion q: temp)
            {
               // Each question is copied into a new Question, so later changes to the source list
               // are not seen here.
               questions.add(new Question(q));
            }
         }
      }
   }

   /**
    * Adds the specified question to the test.
    * @param question the question to add to the test.
    */
   public void add(IQuestion question)
   {
      // add and addAll store a copy of the question, not the caller's object.
      questions.add(new Question(question));
   }

   /**
    * Adds a list of questions to the Test.
    * @param qList
    */
   public void addAll(List<IQuestion> qList)
   {
      if(qList != null)
      {
         for(IQuestion q : qList)
         {
            add(q);
         }
      }
   }

   /**
    * @return the list of questions
    * @see zalritia.dm.deviceapi.xml.ITest#getQuestions()
    */
   public List<IQuestion> getQuestions()
   {
      // Returns the list itself, so callers can change this test's questions directly.
      return questions;
   }

   /**
    * @return the name of the test.
    */
   public String getName()
   {
      return name;
   }

   /*
    *(non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      return "Test{" +
            "Num of Questions=" + questions.size() +
            '}';
   }
}
