package zalritia.dm.devices;

import zalritia.dm.IServiceClient;
import zalritia.dm.ui.InputDeviceListModel;

/**
 * Requests a client can make of the Mobi touch tablet.
 */
public interface IMobiTouchService {
    /**
     * Sets the title shown for the page with this id.
     */
    void changeTitle(int pageID, String pageName);

    void sendReportAvailable();

    /** Services that do not follow the device list ignore it. */
    default void setInputDeviceListModel(InputDeviceListModel model) {
    }

    /** Drops the client and device state; services holding none have nothing to drop. */
    default void reset() {
    }

    /** @return the subscribed client, or null when none is kept */
    default IServiceClient getCurrentSubscribedClient() {
        // Callers must allow for null, as the default keeps no client.
        return null;
    }
}
