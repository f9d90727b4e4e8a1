/*
 * Turns XML text received from SRS devices into message objects; the only message recognized is
 * BroadcastInfo. deserializeMessage picks the target class by looking for the tag name in the raw
 * text and passes the bytes to a new DMSerializer. BroadcastInfoMessage holds the broadcast name,
 * primary and secondary channel names and a remote session ID as XML attributes. Its public
 * constructors replace null with "" so that the getters and getXML() never see null.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.deviceapi.xml.messages.ClientMessage;

import java.io.ByteArrayInputStream;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Container for messages that SRS clients listen to.
 */
public class SrsListenerMessages
{
   /** Message tag for broadcast info. */
   public final static String BROADCAST_INFO              = "BroadcastInfo";
   
   /** Broadcast name tag. */
   private final static String BROADCAST_NAME_TAG         = "Name";
   
   /** Primary channel tag. */
   private final static String PRIMARY_CHANNEL_TAG        = "Primary";
   
   /** Secondary channel tag. */
   private final static String SECONDARY_CHANNEL_TAG      = "Secondary";
   
   /** Remote session ID tag. */
   private final static String REMOTE_SESSION_ID_TAG      = "RemoteSessionId";
   
   private final static Logger logger = Logger.getLogger(SrsListenerMessages.class.getName());
   
   /**
    * Deserializes message into an object.
    * @param message - String representing message from a device.
    * @return {@link BroadcastInfoMessage} representing broadcast information from a device.
    */
   public static Object deserializeMessage(String message)
   {
      // The whole incoming message is logged at INFO level on every call.
      logger.info("Deserialize Message: " + message);
      Object object = null;
      
      // A new serializer is created on every call, so concurrent calls share no serializer state.
      IDMSerializer serializer = new DMSerializer();
      // getBytes() uses the platform default charset, so text outside ASCII depends on the
      // platform encoding.
      ByteArrayInputStream inputStream = new ByteArrayInputStream(message.getBytes());

      // This is a plain substring test on the raw text, so any message containing "BroadcastInfo"
      // anywhere is parsed as a BroadcastInfoMessage. Any other message returns null without being
      // parsed.
      if(message.contains(BROADCAST_INFO))
      {
         object = serializer.deserialize(inputStream, BroadcastInfoMessage.class);
      }
      
      return object;
   }
   
   /**
    * With strict = false, unknown attributes such as those written by the base message are ignored
    * when reading. Name and Primary are required attributes. Secondary and RemoteSessionId may be
    * missing, and then keep "".
    */
   @Root(name = BROADCAST_INFO, strict = false)
   public static class BroadcastInfoMessage extends ClientMessage
   {
      /** Name of the broadcast. */
      @Attribute(name = BROADCAST_NAME_TAG)
      private String broadcastName = "";
      
      /** Name of the primary channel. */
      @Attribute(name = PRIMARY_CHANNEL_TAG)
      private String primaryChannel = "";
      
      /** Name of the second channel. */
      @Attribute(name = SECONDARY_CHANNEL_TAG, required = false)
      private String secondaryChannel = "";
      
      /** Remote session ID. */
      @Attribute(name = REMOTE_SESSION_ID_TAG, required = false)
      private String remoteSessionId = "";
      
      /**
       * This constructor is for the XML library, which creates the object and then fills the
       * attributes.
       */
      private BroadcastInfoMessage()
      {
         super();
      }
      
      public BroadcastInfoMessage(String broadcastName, String primaryChannel, 
                                  String secondaryChannel, String remoteSessionId)
      {
         super();
         
         // Each null argument is logged and stored as "". For example, (null, null, null, "")
         // gives four empty strings and three log lines.
         if(broadcastName == null)
         {
            logger.info("broadcastName is null! Creating an empty string");
            this.broadcastName = "";
         }
         else
         {
            this.broadcastName = broadcastName;
         }
         if(primaryChannel == null)
         {
            logger.info("primaryChannel is null! Creating an empty string");
            this.primaryChannel = "";
         }
         else
         {
            this.primaryChannel = primaryChannel;
         }
         if(secondaryChannel == null)
         {
            logger.info("secondaryChannel is null! Creating an empty string");
            this.secondaryChannel = "";
         }
         else
         {
            this.secondaryChannel = secondaryChannel;
         }
         if(remoteSessionId == null)
         {
            logger.info("remoteSessionId is null! Creating an empty string");
            this.remoteSessionId = "";
         }
         else
         {
            this.remoteSessionId = remoteSessionId;
         }
      }
      
      public BroadcastInfoMessage(String broadcastName, String primaryChannel, 
                                  String secondaryChannel)
      {
         // Passes null for the session ID, which the four-argument constructor turns into "".
         this(broadcastName, primaryChannel, secondaryChannel, null);
      }
      
      /*@see zalritia.dm.deviceapi.xml.messages.ClientMessage#getXML()*/
      @Override
      public String getXML()
      {
         // Uses the inherited getSimpleXml, which returns "" if UTF-8 encoding fails.
         String xmlString = getSimpleXml(this);
         return xmlString;
      }

      /**
       * Gets the broadcast name.
       */
      public String getBroadcastName()
      {
         return this.broadcastName;
      }

      /**
       * Gets the primary channel.
       */
      public String getPrimaryChannel()
      {
         return this.primaryChannel;
      }

      /**
       * Gets the secondary channel.
       */
      public String getSecondaryChannel()
      {
         return this.secondaryChannel;
      }

      
      /**
       * Gets the remote session ID.
       */
      public String getRemoteSessionId()
      {
         return this.remoteSessionId;
      }
   }
}
