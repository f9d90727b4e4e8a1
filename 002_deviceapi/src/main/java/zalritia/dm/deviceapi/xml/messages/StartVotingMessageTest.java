package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.receivers.Gen2RFSRSDeviceIOTest;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.StubQuestion;
import zalritia.dm.receivers.TCPTestFixture;

import java.util.List;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class StartVotingMessageTest extends TestCase {

  private ISrsDeviceIO deviceIO;
  private Mockery context;

  @Override
  protected void setUp() throws Exception {
    context = new Mockery();
    deviceIO = context.mock(ISrsDeviceIO.class);
    // The service ID is reset to 0 before each test, so the IDs that the tests stamp on their
    // messages match the receiver service's current ID.
    ReceiverServiceManager.getInstance().setID(0);
  }

  /**
   * Sends a start voting message for a single stub question and expects the device to start
   * voting once.
   */
  public void testStartVotingQuestionMessage() {

    StartVotingMessage question = new StartVotingMessage(new StubQuestion());

    // service ID was set to 0 in setUp
    question.setServiceID(ReceiverServiceManager.getInstance().getID());

    TCPTestFixture.sendPacketTest(question.getBytes(), new Expectations() {
      {
        // Calls made while the device connects and disconnects are allowed any number of times, so
        // only the startVoting expectation can fail this test.
        ignoring(deviceIO).getDeviceType();
        ignoring(deviceIO).writeDisplayNameToDevice(with(any(String.class)));
        ignoring(deviceIO).getConfiguration();
        ignoring(deviceIO).getProductName();
        ignoring(deviceIO).getFirmWareVersion();
        ignoring(deviceIO).endVoting();
        ignoring(deviceIO).endClass();
        // Exactly one startVoting call with a single question is required; a second call or none
        // fails the mockery.
        oneOf(deviceIO).startVoting(with(any(IQuestion.class)));
      }
    }, context, deviceIO);

  }

  /**
   * Sends a start voting message for a list of questions and expects the device to start
   * voting once.
   */
  public void testStartVotingWithListMessage() {

    // This builds the message from a list of questions, which should reach the device through the
    // List overload of startVoting.
    StartVotingMessage question = new StartVotingMessage(Gen2RFSRSDeviceIOTest.createTests());

    // service ID was set to 0 in setUp
    question.setServiceID(ReceiverServiceManager.getInstance().getID());

    TCPTestFixture.sendPacketTest(question.getBytes(), new Expectations() {
      {
        ignoring(deviceIO).getDeviceType();
        ignoring(deviceIO).writeDisplayNameToDevice(with(any(String.class)));
        ignoring(deviceIO).getConfiguration();
        ignoring(deviceIO).getProductName();
        ignoring(deviceIO).getFirmWareVersion();
        ignoring(deviceIO).endVoting();
        ignoring(deviceIO).endClass();
        // This matches the List overload only, so a call through the single-question overload
        // would be unexpected.
        oneOf(deviceIO).startVoting(with(any(List.class)));
      }
    }, context, deviceIO);
  }
}
