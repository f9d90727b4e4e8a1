/*
 * Read-only identity of one responder; DmXmlStrategy builds a Responder for it when reading XML.
 */
package zalritia.dm.deviceapi.xml;

public interface IResponder
{
    public String getFirstName();
    public String getLastName();
    public String getClickerId();
    public String getCornerstoneId();
    public int getId();
}
