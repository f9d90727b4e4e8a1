/*
 * Tests BroadcastInfoMessage's null handling, its XML output and a round trip through
 * SrsListenerMessages.deserializeMessage. Each test starts from a fresh message built in setUp
 * with three null arguments and an empty session ID.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class SrsListenerMessagesTest extends TestCase
{
   SrsListenerMessages.BroadcastInfoMessage broadCastInfo = null;
   @Override
   protected void setUp() throws Exception
   {
      // NOTE: Passing null strings to Constructor (they should become empty strings)

      broadCastInfo = new SrsListenerMessages.BroadcastInfoMessage(null,null,null, "");
   }

   public void testBroadcastInfoMessageConstructor()
   {
      // Each getter must return "" rather than null, which checks the constructor's null
      // replacement.
      assertTrue("".equals(broadCastInfo.getBroadcastName()));
      assertTrue("".equals(broadCastInfo.getPrimaryChannel()));
      assertTrue("".equals(broadCastInfo.getSecondaryChannel()));
      assertTrue("".equals(broadCastInfo.getRemoteSessionId()));
   }

   public void testGetXML()
   {
      String xml = broadCastInfo.getXML();
      // The comparison is exact, so attribute order, quoting and the self-closing tag must match
      // the serializer output character for character.
      assertTrue(expectedXML().equals(xml));
   }

   public void testDeserializeMessage()
   {
      // The text contains "BroadcastInfo", so deserializeMessage parses it; any other text would
      // return null and the cast and getXML() call would fail.
      broadCastInfo = (SrsListenerMessages.BroadcastInfoMessage)SrsListenerMessages.deserializeMessage(expectedXML());
      assertTrue(broadCastInfo.getXML().equals(expectedXML()));
   }
   
   private String expectedXML()
   {
      // Besides the four message attributes, the expected string has a class attribute naming the
      // nested type, using the '$' binary name, and a serviceid attribute with the value 0.
      return "<BroadcastInfo class=\"zalritia.dm.deviceapi.xml.SrsListenerMessages$BroadcastInfoMessage\" serviceid=\"0\" Name=\"\" Primary=\"\" Secondary=\"\" RemoteSessionId=\"\"/>";
   }

   /*@see junit.framework.TestCase#tearDown()*/
   @Override
   protected void tearDown() throws Exception
   {
      super.tearDown();
      broadCastInfo = null;
   }
   
}
