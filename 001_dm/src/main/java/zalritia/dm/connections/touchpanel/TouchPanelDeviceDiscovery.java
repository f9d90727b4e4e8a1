/*
 * Probes for an attached touch panel through NativeTouchPanel and keeps the vendor id, product id
 * and URL it last saw for the getters. discoveredDevice returns true only when both ids are
 * non-negative. The URL is read only in that case, so otherwise it keeps its previous value, which
 * starts out empty.
 */
package zalritia.dm.connections.touchpanel;

import java.util.logging.Logger;

public class TouchPanelDeviceDiscovery {
    private static final Logger logger = Logger.getLogger(TouchPanelDeviceDiscovery.class.getName());
    private int vid = -1;
    private int pid = -1;
    private String url = "";

    public TouchPanelDeviceDiscovery() {

    }

    public int getVid() {
        return vid;
    }

    public int getPid() {
        return pid;
    }

    public String getURL() {
        return url;
    }

    public boolean discoveredDevice() {
        try {
            vid = NativeTouchPanel.getVid();
            pid = NativeTouchPanel.getPid();

            logger.config("vid=" + vid + ", pid=" + pid);

            if (vid < 0 || pid < 0) {
                return false;
            }

            url = NativeTouchPanel.getURL();

            return true;
        } catch (Exception e) {
            logger.warning("TouchPanel device discovery failed! " + e.getMessage());
        } catch (Error e) {
            logger.warning("TouchPanel device discovery failed! " + e.getMessage());
        }

        return false;
    }
}
