/*
 * Gives code outside this package a way to build a TabletStatusStruct, whose constructor is
 * package-private. Arguments pass straight through in constructor order, and that order sets the
 * byte layout.
 */
package zalritia.dm.workspace.struct;

public class TabletStatusStructFactory
{
    public static TabletStatusStruct createStruct(int connected, int deviceId, String serialNumber, String manufacturer, String firmware,
            String displayName, int productId, int interfaceType, int maxX, int maxY, int presenter, int locked, int connectOnStartup)
    {
        return new TabletStatusStruct(connected, deviceId, serialNumber, manufacturer, firmware, displayName, productId, interfaceType,
                maxX, maxY, presenter, locked, connectOnStartup);
    }
}
