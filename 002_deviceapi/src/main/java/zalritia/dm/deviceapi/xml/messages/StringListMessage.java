/*
 * Sends a list of strings as one message body, trimming each and joining them with no separator;
 * service IDs are ignored.
 */
package zalritia.dm.deviceapi.xml.messages;

import java.util.List;

public class StringListMessage implements IClientMessage {

  private List<String> list;

  public StringListMessage(List<String> list) {
    this.list = list;
  }

  @Override
  public int getServiceID() {
    // not used
    return 0;
  }

  @Override
  public void setServiceID(int ID) {
    // do nothing
  }

  @Override
  public String getXML() {

    StringBuffer buffer = new StringBuffer();

    // Example: [" <a/> ", "<b/>"] becomes "<a/><b/>"; an empty list gives an empty string.
    for (String s : list)
      buffer.append(s.trim());

    return buffer.toString();
  }

  @Override
  public byte[] getBytes() {

    return getXML().getBytes();
  }

}
