/*
 * Base for client messages: it records the concrete class name and a service ID as XML attributes,
 * and serializes itself to XML and then to bytes.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.SimpleXmlMessage;

import org.simpleframework.xml.Attribute;

public abstract class ClientMessage extends SimpleXmlMessage
 implements IClientMessage {

 /**
  * getClass() yields the runtime subclass, so each subclass records its own fully qualified name.
  */
 @Attribute(name = "class", required = false)
 private String classString = getClass().getName();
 @Attribute
 protected int serviceid;

 @Override
 public int getServiceID(){
  return serviceid;
 }

 @Override
 public String getXML() {
    return getSimpleXml(this);
 }

 @Override
 public byte[] getBytes() {
    final String xml = getXML();

    // String.getBytes() with no argument encodes in the platform default charset.
    return xml.getBytes();
 }

 @Override
 public void setServiceID(final int value) {
    serviceid = value;
 }
}
