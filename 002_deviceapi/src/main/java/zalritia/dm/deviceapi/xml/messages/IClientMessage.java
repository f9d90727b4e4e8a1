/*
 * Messages carrying a service ID, renderable as XML text or bytes.
 */
package zalritia.dm.deviceapi.xml.messages;

public interface IClientMessage {
    public int getServiceID();
    public void setServiceID(int id);
    public String getXML();
    public byte[] getBytes();
    /**
     * Not guaranteed unless overridden.
     */
    public default boolean isGuaranteedMessage() { return false; }
}
