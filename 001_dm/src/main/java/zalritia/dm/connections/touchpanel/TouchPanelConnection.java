/*
 * Connects to a single touch panel through the NativeTouchPanel calls. The first connect builds
 * one TouchPanelDeviceIO, and later calls reuse it. isConnected re-reads the vendor and product
 * ids from the native side; when a device IO exists, it also checks the attached panel's unique id
 * against that IO's serial number. getUniqueid caches the unique id as hex. The deviceIO field,
 * set by connect or setDeviceIO, is the shared state that isConnected and isPhysicalDevicePresent
 * depend on. In isConnected and disconnect, native failures, including Errors, are logged rather
 * than thrown.
 */
package zalritia.dm.connections.touchpanel;

import zalritia.dm.InterfaceType;
import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.TouchPanelDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.Utilities;

import java.io.IOException;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

public class TouchPanelConnection implements IDeviceConnection {
    private static final Logger logger = Logger.getLogger(TouchPanelConnection.class.getName());

    @Element(required = false)
    private final ConnectionType CONNECTION_TYPE = ConnectionType.TOUCHPANEL_API;

    /**
     * Defaults to the USB interface type, and nothing in this class changes it.
     */
    private int interfaceTypeID = InterfaceType.USB.getTypeID();

    TouchPanelDeviceIO deviceIO;

    /**
     * Stays -1 until read natively; isConnected treats a negative vendor or product id as no panel
     * attached.
     */
    private int vendorID = -1;
    private int productID = -1;
    /**
     * Null until the native layer first returns an id, then cached for every later call.
     */
    private String uniqueid = null;
    private String deviceUrl;


    public TouchPanelConnection() {
    }

    /**
     * Only the first call creates and initializes the device IO and replaces deviceUrl with the
     * URL reported by the native layer. Later calls leave addr as the URL and return the existing
     * object.
     */
    public IDeviceIO connect(String addr) throws IOException {
        deviceUrl = addr;
        if (deviceIO==null) {
            deviceIO = new TouchPanelDeviceIO(-1L);
            deviceIO.setDeviceType(DeviceType.TOUCHPANEL);
            deviceIO.initializeDevice();

            vendorID = NativeTouchPanel.getVid();
            productID = NativeTouchPanel.getPid();
            deviceUrl = NativeTouchPanel.getURL();
        }
        return deviceIO;
    }

    public ConnectionType getConnectionType() {
        return CONNECTION_TYPE;
    }

    /**
     * Does not release the device IO or the native side; it only refreshes the cached vendor and
     * product ids and logs any native failure.
     */
    public void disconnect() {
        try {
            vendorID = NativeTouchPanel.getVid();
            productID = NativeTouchPanel.getPid();
        } catch (Exception e) {
            logger.warning("TouchPanel device discovery failed! " + e.getMessage());
        } catch (Error e) {
            logger.warning("TouchPanel device discovery failed! " + e.getMessage());
        }

    }

    public boolean isConnected() {
        try {
            vendorID = NativeTouchPanel.getVid();
            productID = NativeTouchPanel.getPid();

            // For example, a vendor id of -1 returns false here, before any unique id is read.
            if (vendorID < 0 || productID < 0) {
                return false;
            }

            if (deviceIO!=null) {
                String uid = getUniqueid();
                //	the attached panel must be the one this device IO was opened for
                if (!deviceIO.getSerialNumber().equalsIgnoreCase(uid)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            logger.warning("TouchPanel device discovery failed! " + e.getMessage());
        } catch (Error e) {
            logger.warning("TouchPanel device discovery failed! " + e.getMessage());
        }

        return false;
    }

    /**
     * True once a device IO has been set by connect or setDeviceIO; no native query is made.
     */
    public boolean isPhysicalDevicePresent() {
        if (deviceIO == null)
            return false;
        return true;
    }

    public String getDeviceUrl() {
        return deviceUrl;
    }

    /**
     * Converts the native id to hex once, passing offset 0 and length 16 to the helper. A null
     * native result leaves the cache empty, so the next call asks the native layer again.
     */
    public String getUniqueid() {
        if (uniqueid==null) {
            byte[] uid = NativeTouchPanel.getUniqueId();
            if (uid != null) {
                uniqueid = Utilities.byteArrayToHexString(uid, 0, 16);
            }
        }
        return uniqueid;
    }

    public int getInterfaceTypeID() {
        return interfaceTypeID;
    }

    /**
     * Replaces the device IO that isConnected compares against. A non-null value also stops
     * connect from creating its own IO.
     */
    public void setDeviceIO(TouchPanelDeviceIO deviceIO) {
        this.deviceIO = deviceIO;
    }
}
