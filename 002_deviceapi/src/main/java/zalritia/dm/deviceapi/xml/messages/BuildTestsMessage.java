/*
 * Carries an indexed list of exam questions and a new-test flag as a Simple XML message. The
 * constructor wraps each given question in a fresh Question.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.Question;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Message used to configure the test (exam) questions.
 */
public class BuildTestsMessage extends ClientMessage {

 @Attribute(name = "index", required = false)
 private int testIndex;
 @ElementList(name = "questions", required = false, inline = true)
 private List<IQuestion> questions = new ArrayList<IQuestion>();
 @Attribute(required = false)
 private boolean newTest;

 private BuildTestsMessage() {
 }

 public BuildTestsMessage(final int index, final List<IQuestion> qList,
         final boolean anewTest) {
    testIndex = index;

    // Unlike the roster message, qList is not checked for null, so a null list makes this loop
    // throw NullPointerException.
    for (IQuestion question : qList) {
       questions.add(new Question(question));
    }

    newTest = anewTest;
 }

 public int getTestIndex() {
    return testIndex;
 }

 /**
  * Returns the internal list itself, so a caller's changes alter this message.
  */
 public List<IQuestion> getQuestions() {
    return questions;
 }

 public boolean isNewTest() {
    return newTest;
 }
}
