/*
 * Tests the Responder copy constructor. A copy matches its source on id, serial, cornerstone id
 * and names, and equals it, but mode, student id and joined state are not carried over.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class ResponderTest extends TestCase
{
   public void testConstructor()
   {
      Responder resp = null;
      IResponder r2 = new Responder("ramirez", "danlourd", "20230AC26",
         "", 10);
      resp = new Responder(r2);
      assertEquals(resp.getId(),r2.getId());
      assertEquals(resp.getClickerId(), r2.getClickerId());
      assertEquals(resp.getCornerstoneId(), r2.getCornerstoneId());
      assertEquals(resp.getFirstName(), r2.getFirstName());
      assertEquals(resp.getLastName(), r2.getLastName());
      assertTrue(r2.equals(resp));
   }

   public void testFields()
   {
      Responder r1 = new Responder("ramirez", "danlourd", "20230AC26",
         "", 10);
      r1.setClickerMode(ClickerMode.HE);
      r1.setStudentId("94101515");
      r1.setJoined(true);

      Responder r2 = new Responder(r1);
      assertEquals(r2.getId(),r1.getId());
      assertEquals(r2.getClickerId(), r1.getClickerId());
      assertEquals(r2.getCornerstoneId(), r1.getCornerstoneId());
      assertEquals(r2.getFirstName(), r1.getFirstName());
      assertEquals(r2.getLastName(), r1.getLastName());

      assertTrue(r1.equals(r2));

      // The copy constructor copies none of these three, so r2 still holds the defaults: UNKNOWN,
      // an empty student id and false.
      assertFalse(r2.isJoined());
      assertEquals(r2.getMode(), ClickerMode.UNKNOWN);
      assertEquals(r2.getStudentId(),"");

      assertTrue(r1.isJoined());
      assertEquals(r1.getMode(), ClickerMode.HE);
      assertEquals(r1.getStudentId(),"94101515");

      r2.setJoined(r1.isJoined());
      r2.setClickerMode(r1.getMode());
      r2.setStudentId(r1.getStudentId());
      
      // toString prints every field, so matching strings show that the three setters have made the
      // copy identical to r1.
      assertEquals(r1.toString(), r2.toString());
   }
}
