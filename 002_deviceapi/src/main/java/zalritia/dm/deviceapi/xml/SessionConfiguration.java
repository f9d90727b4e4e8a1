/*
 * Holds the settings for one session and maps them to attributes of a "session-config" XML element
 * through the Simple XML annotations. Every attribute is optional, so any field missing from the
 * XML keeps its initializer value. setBroadcastName is the only setter that changes its input: it
 * cuts the name to at most 12 characters and replaces characters outside letters, digits, space,
 * underscore and hyphen. equals and hashCode compare the broadcast name, class id, closed-session,
 * self-paced and ping flags. responderJoinsAbsentFromRoster is left out of both, so two configs
 * that differ only in that flag are equal.
 */
package zalritia.dm.deviceapi.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "session-config")
public class SessionConfiguration implements ISessionConfiguration
{
   /** Mark as a closed lecture/session. */
   @Attribute(name = "closedSession", required = false)
   private boolean closedSession = false;
   
   /** Run session in self paced mode. */
   @Attribute(name = "selfPaced", required = false)
   private boolean selfPacedMode = false;
   
   /** Assign a specific broadcast name. Default is "default". */
   @Attribute(name = "broadcast", required = false)
   private String broadcastName = "default";

   /** Class id. */
   @Attribute(name = "classId", required = false)
   private String classId;

   /** Turn on the session ping function. */
   @Attribute(name = "ping", required = false)
   private boolean ping = false;  

   /** Turn on responder join absent from roster. */
   @Attribute(name = "responderJoinsAbsentFromRoster", required = false)
   private boolean responderJoinsAbsentFromRoster = true;
   
   /**  Regex which matches valid broadcast name characters. */
   private static final String VALID_BROADCAST_NAME_CHARS_REGEX = "[a-zA-Z0-9 _-]";
   
   /**  Regex to match for characters that should be invalid in broadcast names. */
   private static final String INVALID_BROADCAST_NAME_CHARS_REGEX = "[^a-zA-Z0-9 _-]";

   /**  Character(s) to replace invalid broadcast name characters with. */
   private static final String CHAR_REPLACEMENT = "_";
   
   /** Maximum broadcast name length. */
   private static final int MAX_BROADCAST_NAME_LENGTH = 12;
   
   /**
    * Copies all six settings from config, which must be non-null because every getter is called on
    * it. The broadcast name is assigned directly, so it does not go through the truncation and
    * character replacement in setBroadcastName.
    */
   public SessionConfiguration(ISessionConfiguration config)
   {
      this.classId = config.getClassId();
      this.broadcastName = config.getBroadcastName();
      this.selfPacedMode = config.getSelfPacedMode();
      this.closedSession = config.getClosedSession();
      this.ping =  config.isPingRequest();
      this.responderJoinsAbsentFromRoster = config.isEnableResponderJoinsAbsentFromRoster();
   }

   /**
    * Leaves every field at its initializer value: broadcast "default",
    * responderJoinsAbsentFromRoster true, classId null and the other flags false.
    */
   public SessionConfiguration()
   {
      
   }

   /**
    * @see zalritia.dm.deviceapi.xml.ISessionConfiguration#setClosedSession(boolean)
    */
   public void setClosedSession(boolean closedSession)
   {
      this.closedSession = closedSession;
   }

   /**
    * @see zalritia.dm.deviceapi.xml.ISessionConfiguration#getClosedSession()
    */
   public boolean getClosedSession()
   {
      return this.closedSession;
   }

   /**
    * @see zalritia.dm.deviceapi.xml.ISessionConfiguration#setClassId(java.lang.String)
    */
   public void setClassId(String classId)
   {
      this.classId = classId;
   }

   /**
    * @see zalritia.dm.deviceapi.xml.ISessionConfiguration#getClassId()
    */
   public String getClassId()
   {
      return this.classId;
   }

   /**
    * @see zalritia.dm.deviceapi.xml.ISessionConfiguration#setSelfPacedMode(boolean)
    */
   public void setSelfPacedMode(boolean selfPacedMode)
   {
      this.selfPacedMode = selfPacedMode;
   }

   /**
    * @see zalritia.dm.deviceapi.xml.ISessionConfiguration#getSelfPacedMode()
    */
   public boolean getSelfPacedMode()
   {
      return this.selfPacedMode;
   }

   /**
    * @see zalritia.dm.deviceapi.xml.ISessionConfiguration#setBroadcastName(java.lang.String)
    */
   public void setBroadcastName(String broadcastName)
   {
      // A null name is ignored and the previous value, initially "default", is kept.
      if (broadcastName != null)
      {
         if( broadcastName.length() > MAX_BROADCAST_NAME_LENGTH )
         {
            // The cut keeps MAX_BROADCAST_NAME_LENGTH characters. A 20-character name becomes
            // 12 characters.
            broadcastName = broadcastName.substring(0, MAX_BROADCAST_NAME_LENGTH);
         }
         
         // matches() tests the whole string against a one-character class, so only a single valid
         // character skips this branch. Any longer name goes through replaceAll, which leaves
         // valid characters unchanged. For example, "Physics Lecture A1" is first cut to "Physics
         // Lect", and "Lab #2!" becomes "Lab _2_".
         if( !broadcastName.matches(VALID_BROADCAST_NAME_CHARS_REGEX ) )
         {
            broadcastName = broadcastName.replaceAll(INVALID_BROADCAST_NAME_CHARS_REGEX, CHAR_REPLACEMENT);
         }
         
         this.broadcastName = broadcastName;
      }
   }

   /**
    * @see zalritia.dm.deviceapi.xml.ISessionConfiguration#getBroadcastName()
    */
   public String getBroadcastName()
   {
      return this.broadcastName;
   }

   @Override
   public int hashCode()
   {
      // These are the standard 31-based field mix and the same true/false values that
      // Boolean.hashCode uses. Only fields that equals compares are included, which keeps equal
      // objects at equal hashes.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((broadcastName == null) ? 0 : broadcastName.hashCode());
      result = prime * result + (closedSession ? 1231 : 1237);
      result = prime * result + (selfPacedMode ? 1231 : 1237);
      result = prime * result + ((classId == null) ? 0 : classId.hashCode());
      result = prime * result + (ping ? 1231 : 1237);
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if( this == obj )
         return true;
      if( obj == null )
         return false;
      // The exact-class check means a subclass instance never equals a SessionConfiguration, even
      // with identical field values.
      if( getClass() != obj.getClass() )
         return false;
      
      SessionConfiguration other = (SessionConfiguration) obj;
      
      if( broadcastName == null )
      {
         if( other.broadcastName != null )
            return false;
      }
      else if( !broadcastName.equals(other.broadcastName) )
      {
         return false;
      }
      
      if( closedSession != other.closedSession )
         return false;
      
      if( ping != other.ping )
         return false;
      
      if( classId == null )
      {
         if( other.classId != null )
            return false;
      }
      else if( !classId.equals(other.classId) ) 
      {
         return false;
      }
      if( selfPacedMode != other.selfPacedMode )
         return false;
      
      return true;
   }

   @Override
   public void setPingRequest( boolean ping )
   {
      this.ping = ping;   
   }

   @Override
   public boolean isPingRequest()
   {
      return ping;   
   }

   /**
    * This flag is serialized and copied, but equals and hashCode ignore it.
    */
   @Override
   public boolean isEnableResponderJoinsAbsentFromRoster()
   {
      return responderJoinsAbsentFromRoster;
   }

   @Override
   public void setEnableResponderJoinsAbsentFromRoster( boolean bool )
   {
      this.responderJoinsAbsentFromRoster = bool;
   }
   
   
   

}
