/*
 * Bundles a receiver-capabilities object and a graphics-capabilities object into a client message
 * serialized as an "SrsCapabilities" element. Both elements are optional, and the strict = false
 * setting lets deserialization skip XML content that has no matching field.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.deviceapi.xml.messages.ClientMessage;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root( name = "SrsCapabilities", strict = false )
public class SrsCapabilities extends ClientMessage implements ISrsCapabilities
{
   @Element(required = false)
   private IGraphicsCapabilities graphicCaps;
   
   @Element(required = false)
   private IReceiverCapabilities receiverCaps;
   
   // This is a requirement of simple framework, but should not be used
   private SrsCapabilities()
   {
      
   }
   
   /**
    * Stores both references as given, and either may be null. Note that the receiver capabilities
    * come first in the parameter list, while the field order is the reverse.
    */
   public SrsCapabilities(IReceiverCapabilities response, IGraphicsCapabilities gfxCaps)
   {
      this.graphicCaps = gfxCaps;
      this.receiverCaps = response;
   }
   
   public IGraphicsCapabilities getGraphicsCapabilities()
   {
      return graphicCaps;
   }
   
   public IReceiverCapabilities getReceiverCapabilities()
   {
      return receiverCaps;
   }
}
