package zalritia.dm.deviceapi.xml;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for serializing objects to XML.
 */
public abstract class SimpleXmlMessage
{
   /**
    * One serializer is shared by all subclasses, so calls to it are synchronized below.
    */
   private static DMSerializer dmSerializer = new DMSerializer();

   private final static Logger logger = Logger.getLogger(SimpleXmlMessage.class.getName());      

   /**
    * Serializes an object to XML using simpleframework.
    * @param messageObject the object to serialize
    * @return the UTF-8 XML string, or an empty string if UTF-8 is unsupported
    */
   protected String getSimpleXml( Object messageObject )
   {
      ByteArrayOutputStream inputStream = new ByteArrayOutputStream();
      String xmlString = "";

      try
      {
         synchronized(dmSerializer)
         {
            dmSerializer.serialize(inputStream, messageObject);
         }
         
         // The bytes are decoded as UTF-8. If that fails, the method returns the empty string it
         // started with.
         xmlString = inputStream.toString("UTF-8");
      }
      catch( UnsupportedEncodingException e )
      {
         logger.log(Level.SEVERE, "UTF-8 is unsupported.", e);
      }

      return xmlString;
   }
}
