package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Identity for equality and hashing is the clicker serial only; names, ids and mode do not take
 * part.
 */
@Root(name = "Responder", strict = false)
public class Responder implements IResponder
{
   @Attribute(name = "fname", required = false)
   private String firstName = "";

   @Attribute(name = "lname", required = false)
   private String lastName = "";

   @Attribute(required = false)
   private String clickerId = "";

   @Attribute(required = false)
   private String cornerstoneId = "";

   @Attribute(required = false)
   private int id;

   /**
    * These three fields carry no XML annotation, so they are never serialized and start at their
    * defaults after parsing.
    */
   private String studentId = "";
   private ClickerMode mode = ClickerMode.UNKNOWN;
   private boolean joined = false;

   /** Default constructor is provided for serialization */
   public Responder() {}

   /**
    * Can be used to make a copy of the responder passed in.
    * @param responder The responder to copy.
    */
   public Responder(IResponder responder)
   {
      // Only the name, serial, Cornerstone id and id are copied; student id, mode and joined go
      // back to their defaults in the copy.
      if (responder == null)
      {
         throw new IllegalArgumentException("A null responder is invalid!");
      }
      setFirstName(responder.getFirstName());
      setLastName(responder.getLastName());
      setClickerId(responder.getClickerId());
      setCornerstoneId(responder.getCornerstoneId());
      setId(responder.getId());
   }

   /**
    * Create a responder with the provided data. NOTE the serial passed as
    * clickerId will be changed to just the numbers if a CPS serial is
    * passed in.
    * @param lname The last name to associate with this clicker.
    * @param fname The first name to associate to this clicker.
    * @param clickerId The serial for the clicker.
    * @param cornerstoneId The id for Cornerstone if any.
    * @param id The unique ID of the clicker.
    */
   public Responder(String lname, String fname, String clickerId, 
                    String cornerstoneId, int id)
   {
      this(clickerId, id);
      setFirstName(fname);
      setLastName(lname);
      setCornerstoneId(cornerstoneId);
   }

   /**
    * Create a responder with the provided data. NOTE the serial passed as
    * clickerId will be changed to just the numbers if a CPS serial is
    * passed in.
    * @param clickerId The serial for the clicker.
    * @param id The unique ID of the clicker.
    */
   public Responder(String clickerId, int id)
   {
      setClickerId(clickerId);
      setId(id);
   }

   public String getFirstName()
   {
      return firstName;
   }

   public void setFirstName(String fname)
   {
      if (fname != null)
      {
         firstName = fname;
      }
   }

   public String getLastName()
   {
      return lastName;
   }

   public void setLastName(String lname)
   {
      if (lname != null)
      {
         lastName = lname;
      }
   }

   public String getClickerId()
   {
      return clickerId;
   }

   /**
    * A CPS serial loses its leading "R", so "R123456" is stored as "123456".
    */
   public void setClickerId(String serialNum)
   {
      if (isCpsSerial(serialNum))
      {
         serialNum = serialNum.substring(1);
      }
      // A null serial is ignored and the old value kept; a serial that differs only in case from
      // the stored one is also not replaced.
      if (serialNum != null && !(clickerId.equalsIgnoreCase(serialNum)))
      {
         clickerId = serialNum;
      }
   }

   public String getCornerstoneId()
   {
      return cornerstoneId;
   }

   /**
    * Unlike the name setters this accepts null, which toString then prints as "null".
    */
   public void setCornerstoneId(String cornerstoneId)
   {
      this.cornerstoneId = cornerstoneId;
   }

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public ClickerMode getMode()
   {
      return mode;
   }

   public void setClickerMode(ClickerMode mode)
   {
      if (this.mode != mode)
      {
         this.mode = mode;
      }
   }

   /**
    * From Object.
    * @return Unique hash code based on the clickers serial number.
    */
   public int hashCode()
   {
      return clickerId != null ? clickerId.hashCode() : 0;
   }

   /**
    * Two responders are equal when their clicker serials match.
    * @param obj the object to compare
    * @return true if the two objects are equal else false.
    */
   public boolean equals(Object obj)
   {
      boolean retVal = false;
      if (obj != null)
      {
         if (this == obj)
         {
            retVal = true;
         }
         else if (obj instanceof IResponder)
         {
            IResponder responder = (IResponder)obj;
            // Compares case-sensitively, although setClickerId treats case-only differences as the
            // same serial.
            retVal = clickerId.equals(responder.getClickerId());
         }
      }
      return retVal;
   }

   /**
    * The string representation of the responder.
    */
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("\r\nRESPONDER\r\n");
      sb.append("Last Name: ").append(lastName).append("\r\n");
      sb.append("First Name: ").append(firstName).append("\r\n");
      sb.append("Serial: ").append(clickerId).append("\r\n");
      sb.append("Cornersone Id: ").append(cornerstoneId).append("\r\n");
      sb.append("Pad Id: ").append(id).append("\r\n");
      sb.append("Student Id: ").append(studentId).append("\r\n");
      sb.append("Mode: ").append(mode).append("\r\n");
      sb.append("Joined: ").append(joined).append("\r\n");
      return sb.toString();
   }

   public String getStudentId()
   {
      return studentId;
   }

   public void setStudentId(String studentId)
   {
      // Null is ignored and an equal value leaves the field unchanged.
      if (studentId != null && this.studentId != null &&
         !studentId.equals(this.studentId))
      {
         this.studentId = studentId;
      }
   }

   public boolean isJoined()
   {
      return joined;
   }

   public void setJoined(boolean joined)
   {
      this.joined = joined;
   }

   /**
    * Checks whether a serial is in CPS form: an "R" followed by six characters.
    * @param clickerId The serial to check.
    * @return true if the serial is a CPS serial.
    */
   public static boolean isCpsSerial(String clickerId)
   {
      // Any string starting with "R" of length 7 matches; the six characters after "R" are not
      // checked to be digits.
      return (clickerId != null && clickerId.startsWith("R") &&
         clickerId.length() == 6 + 1);
   }
}
