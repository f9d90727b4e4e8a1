package zalritia.dm.deviceapi.xml;

import zalritia.dm.deviceapi.xml.messages.BuildRosterMessage;
import zalritia.dm.deviceapi.xml.messages.ClientMessage;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

import org.apache.commons.lang.time.StopWatch;

public class DMSerializerTest extends TestCase {
    DMSerializer dmSerializer = new DMSerializer();

    private static final String VALID_GEN3_XML_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.,/*+-()=^@|&gt;&lt;≤≥√";
    private static final String QUESTION_ONE_BAD_CHARACTER = "<question class=\"Question\" fmt=\"ALPHA\" type=\"MULTIPLE_CHOICE\" ans=\"A\" qstem=\"Where were you born?\" id=\"1\" allRequiredForCorrect=\"true\" isTemporary=\"false\" " +
            "chances=\"1\" choicesIndex=\"0\"><qchoices " +
            "class=\"java.util.ArrayList\"><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Texas\" order=\"0\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Other " + "\r" + "USA\" order=\"1\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"" + "\t" + "Other Americas\" order=\"2\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Oceania\" order=\"3\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Europe\" order=\"4\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Africa\" order=\"5\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Australasia\" order=\"6\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Middle East/\u000BSouth West Asia\" order=\"7\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Other\" order=\"8\" sequenceOrder=\"0\"/> " +
            "</qchoices></question>";


    private static final String QUESTION_ALL_INVALID_CHARACTERS = "<question class=\"Question\" fmt=\"ALPHA\" type=\"MULTIPLE_CHOICE\" ans=\"A\" qstem=\"Where were you born?\" id=\"1\" allRequiredForCorrect=\"true\" isTemporary=\"false\" " +
            "chances=\"1\" choicesIndex=\"0\"><qchoices " +
            "class=\"java.util.ArrayList\"><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Texas\" order=\"0\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Other " + "\r" + "USA\" order=\"1\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"" + "\t" + "Other Americas\" order=\"2\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Oceania\" order=\"3\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Europe\" order=\"4\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Africa\" order=\"5\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Australasia\" order=\"6\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Non Supported: " + String.valueOf(DMSerializer.NON_SUPPORTED_XML_CHARS) + "\" order=\"7\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Other\" order=\"8\" sequenceOrder=\"0\"/> " +
            "</qchoices></question>";

    private static final String QUESTION_ALL_VALID_GEN3_XML_CHARACTERS = "<question class=\"Question\" fmt=\"ALPHA\" type=\"MULTIPLE_CHOICE\" ans=\"A\" qstem=\"Supported: " + VALID_GEN3_XML_CHARACTERS + "\" id=\"1\" allRequiredForCorrect=\"true\" isTemporary=\"false\" " +
            "chances=\"1\" choicesIndex=\"0\"><qchoices " +
            "class=\"java.util.ArrayList\"><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Texas\" order=\"0\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Other " + "\r" + "USA\" order=\"1\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"" + "\t" + "Other Americas\" order=\"2\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Oceania\" order=\"3\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Europe\" order=\"4\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Africa\" order=\"5\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Australasia\" order=\"6\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Bob\" order=\"7\" sequenceOrder=\"0\"/><IQuestionChoice " +
            "class=\"Choice\" credit=\"0.0\" stem=\"Other\" order=\"8\" sequenceOrder=\"0\"/> " +
            "</qchoices></question>";


    private static final String VALID_RESPONSE = "<Response class=\"zalritia.dm.deviceapi.xml.Response\" serviceid=\"0\" batLevel=\"3\" padVer=\"13\" serial=\"0000000E\" studentId=\"\" type=\"GEN3_PING\" padID=\"14\" mode=\"0\" qNum=\"1\" vote=\"B\" voteNum=\"0\" transmissionsRemain=\"0\" confidence=\"MEDIUM\" version=\"1\" manual=\"false\" scan=\"false\"/>";
    private static final String INVALID_RESPONSE = "<Response class=\"zalritia.dm.deviceapi.xml.Response\" serviceid=\"0\" batLevel=\"3\" padVer=\"13\" serial=\"0000000E\" studentId=\"\" type=\"GEN3_PONG\" padID=\"14\" mode=\"0\" qNum=\"1\" vote=\"B\" voteNum=\"0\" transmissionsRemain=\"0\" confidence=\"MEDIUM\" version=\"1\" manual=\"false\" scan=\"false\"/>";

    private static final String VALID_JOIN = "<Join class=\"zalritia.dm.deviceapi.xml.Join\" serviceid=\"0\" batLevel=\"3\" padVer=\"2\" serial=\"2040803D\" studentId=\"3\" type=\"GEN3_CYRILLIC\" padID=\"3\" channel=\"0\" id=\"\" joinType=\"PING\"/>";
    private static final String INVALID_JOIN = "<Join class=\"zalritia.dm.deviceapi.xml.Join\" serviceid=\"0\" batLevel=\"3\" padVer=\"2\" serial=\"2040803D\" studentId=\"3\" type=\"GEN3_PONG\" padID=\"3\" channel=\"0\" id=\"\" joinType=\"PING\"/>";

    private static final String BUILD_ROSTER_MESSAGE = "<buildRosterMessage class=\"zalritia.dm.deviceapi.xml.messages.BuildRosterMessage\" serviceid=\"0\" type=\"K12\" newRoster=\"true\"><IResponder class=\"Responder\" remote=\"898082e8-4b70-4988-92cf-9c7700b04610\" id=\"1\"/><IResponder class=\"Responder\" remote=\"eeeab694-6764-4be5-aa0e-9c7700b0462c\" id=\"2\"/><IResponder class=\"Responder\" remote=\"0e11148d-979f-4a88-ab14-9c7700b04649\" id=\"3\"/><IResponder class=\"Responder\" remote=\"00ebdc67-c27a-4dcd-b115-9c7700b04666\" id=\"4\"/><IResponder class=\"Responder\" remote=\"616fe8dd-0e91-4512-9d58-9c7700b04682\" id=\"5\"/></buildRosterMessage>";

    public void testBuildRosterMessage() {
        try {
            BuildRosterMessage message = (BuildRosterMessage) dmSerializer.deserialize(BUILD_ROSTER_MESSAGE, ClientMessage.class);
            System.out.println("Roster:" + message);
            assertEquals(RosterType.K12, message.getType());
        } catch (Exception e) {
            fail("Parsing valid roster failed");
        }
    }


    public void testInvalidKeypadTypeResponse() {
        try {
            Response response = (Response) dmSerializer.deserialize(INVALID_RESPONSE, ClientMessage.class);
            System.out.println("Response:" + response);
            assertEquals(KeypadType.UNKNOWN, response.getKeypadType());
        } catch (Exception e) {
            fail("Parsing valid response failed");
        }
    }
            
    public void testValidKeypadTypeResponse() {
        try {
            Response response = (Response) dmSerializer.deserialize(VALID_RESPONSE, ClientMessage.class);
            System.out.println("Response:" + response);
            assertEquals(KeypadType.GEN3_PING, response.getKeypadType());
        } catch (Exception e) {
            fail("Parsing valid response failed");
        }
    }

    public void testInvalidKeypadTypeJoin() {
        try {
            Join join = (Join) dmSerializer.deserialize(INVALID_JOIN, ClientMessage.class);
            System.out.println("Join:" + join);
            assertEquals(KeypadType.UNKNOWN, join.getKeypadType());
        } catch (Exception e) {
            fail("Parsing valid join failed");
        }
    }

    public void testValidKeypadTypeJoin() {
        try {
            Join join = (Join) dmSerializer.deserialize(VALID_JOIN, ClientMessage.class);
            System.out.println("Join:" + join);
            assertEquals(KeypadType.GEN3_CYRILLIC, join.getKeypadType());
        } catch (Exception e) {
            fail("Parsing valid join failed");
        }
    }


    public void testInvalidXmlCharactersInQuestionAsString() {
        try {
            StopWatch watch = new StopWatch();
            watch.start();
            Question question = (Question) dmSerializer.deserialize(QUESTION_ONE_BAD_CHARACTER, IQuestion.class);
            watch.stop();
            System.out.println("Time to DeSerialize: " + watch.getTime());
            watch.reset();
            System.out.println("q=" + question);
        } catch (Exception e) {
            fail("Deserialization of question failed.");
        }
    }

    public void testInvalidXmlCharactersInQuestionAsStream() {
        try {
            IQuestion question = (IQuestion) dmSerializer.deserialize(stream, IQuestion.class);
            System.out.println("q=" + question);
            assertNotNull(question);
        } catch (Exception e) {
            fail("Deserialization of question failed.");
        }
    }

    public void testAllInvalidXmlCharactersInQuestionAsString() {
        try {
            IQuestion question = (IQuestion) dmSerializer.deserialize(QUESTION_ALL_INVALID_CHARACTERS, IQuestion.class);
            System.out.println("q=" + question);
            assertNotNull(question);
        } catch (Exception e) {
            fail("Deserialization of question failed.");
        }
    }

    public void testAllValidGen3XmlCharactersInQuestionAsString() {
        try {
            IQuestion question = (IQuestion) dmSerializer.deserialize(QUESTION_ALL_VALID_GEN3_XML_CHARACTERS, IQuestion.class);
            System.out.println("q=" + question);
            assertEquals(question.getStem().replace("&gt;", ">").replace("&lt;", "<"), question.getStem());
            assertNotNull(question);
        } catch (Exception e) {
            fail("Deserialization of question failed.");
        }
    }

    private ByteArrayInputStream stream = new ByteArrayInputStream(QUESTION_ONE_BAD_CHARACTER.getBytes());
}
