/*
 * Holds a list of responders and a roster type, mapped to a Roster XML element. The list-taking
 * constructor builds Responder copies of its input, and getResponders hands out only a read-only
 * view.
 */
package zalritia.dm.deviceapi.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Roster", strict = false)
public class Roster implements IRoster
{
   /**
    * Inline means each student element sits directly under Roster, with no wrapping students
    * element.
    */
   @ElementList(name = "students", required = false, inline = true)
   private Collection<IResponder> students = new ArrayList<>();

   @Attribute(required = false)
   private RosterType type = RosterType.K12;

   public Roster() {}

   public Roster(RosterType rosterType)
   {
      type = rosterType;
   }

   /**
    * A null collection leaves the roster empty. A null entry makes the Responder copy constructor
    * throw IllegalArgumentException, and copies keep only names, ids and serial.
    */
   public Roster(Collection<IResponder> responders, RosterType rosterType)
   {
      if (responders != null)
      {
         for (IResponder resp : responders)
         {
            students.add(new Responder(resp));
         }
      }
      type = rosterType;
   }

   public RosterType getType()
   {
      return type;
   }

   /**
    * Add or remove calls on the returned view throw UnsupportedOperationException.
    */
   public Collection<IResponder> getResponders()
   {
      return Collections.unmodifiableCollection(students);
   }

   @Override
   public String toString()
   {
      return "Roster{" +
         "students=" + students +
         ", type=" + type +
         '}';
   }
}
