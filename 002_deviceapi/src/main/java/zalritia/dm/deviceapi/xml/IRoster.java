/*
 * Read-only roster made up of its responders and its roster type.
 */
package zalritia.dm.deviceapi.xml;

import java.util.Collection;

public interface IRoster
{
    public Collection<IResponder> getResponders();
    public RosterType getType();
}
