/*
 * Round-trip test: builds a StartVotingMessage holding one test with one FakeQuestion and one
 * FakeQuestionChoice, turns it into bytes, rebuilds it through ClientMessageFactory and compares
 * question and choice fields.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.ClientMessageFactory;
import zalritia.dm.deviceapi.xml.messages.StartVotingMessage;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.cornerstone.FakeQuestion;
import zalritia.dm.receivers.cornerstone.FakeQuestionChoice;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class QuestionTest extends TestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * The question and choices must retain all values after a serialization round trip.
     */
    public void testSerializedQuestionShouldRetainAllValues()
    {
        List<ITest>   tests = new ArrayList<ITest>();
        Test          test = new Test();
        FakeQuestion  question = new FakeQuestion();
        List<IQuestionChoice> choices = new ArrayList<IQuestionChoice>();
        FakeQuestionChoice choice = new FakeQuestionChoice();
        choices.add(choice);
        question.setQuestionChoices(choices);
        test.add(question);
        tests.add(test);
        StartVotingMessage msg = new StartVotingMessage(tests);
        // The service ID comes from the ReceiverServiceManager singleton, so this test touches
        // that shared instance.
        msg.setServiceID(ReceiverServiceManager.getInstance().getID());


        // The casts require the factory to return a StartVotingMessage; any other type fails with
        // ClassCastException.
        StartVotingMessage deserializedMessage = (StartVotingMessage) ClientMessageFactory.createMessage(msg.getBytes());
        ITest deserializedTest = (ITest) deserializedMessage.getTests().get(0);
        IQuestion deserializedQuestion = (IQuestion) deserializedTest.getQuestions().get(0);
        IQuestionChoice deserializedChoice = (IQuestionChoice) deserializedQuestion.getChoices().get(0);

        // Only these fields are compared; id, chances, keypad mask, timing and sequenceOrder are
        // not checked.
        assertEquals(question.getAnswerFormat(), deserializedQuestion.getAnswerFormat());
        assertEquals(question.getChoices().size(), deserializedQuestion.getChoices().size());
        assertEquals(question.getStem(), deserializedQuestion.getStem());
        // List equality: every answer and its order must survive the round trip.
        assertEquals(question.getCorrectAnswers(), deserializedQuestion.getCorrectAnswers());
        assertEquals(question.getType(), deserializedQuestion.getType());
        // JUnit 3 has no two-argument float assertEquals, so the values are boxed and must match
        // exactly.
        assertEquals(choice.getCreditValue(), deserializedChoice.getCreditValue());
        assertEquals(choice.getOrder(), deserializedChoice.getOrder());
        assertEquals(choice.getStem(), deserializedChoice.getStem());
    }
}
