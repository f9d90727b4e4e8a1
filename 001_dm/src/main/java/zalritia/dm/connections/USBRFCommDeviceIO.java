/*
 * Extends the RFComm connection for USB-attached devices. It prefixes the inherited serial number
 * with "USB" and sends each payload with a newly allocated four-byte header. During initialization
 * it first asks dual-whiteboard hubs for a revision string, then runs the inherited
 * initialization. The firmware-update flag and hub revision are plain state that callers set and
 * read, and the mode-switch methods do nothing and report false.
 */
package zalritia.dm.connections;

import java.io.IOException;

public class USBRFCommDeviceIO extends RFCommDeviceIO {
    private boolean performingFirmwareUpdate;
    private String dbRfComVersion = "";

    protected USBRFCommDeviceIO() {
    }

    public USBRFCommDeviceIO(long deviceId) {
        super(deviceId);
    }

    public boolean isPerformingFirmwareUpdate() {
        return this.performingFirmwareUpdate;
    }

    public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
        this.performingFirmwareUpdate = performingFirmwareUpdate;
    }

    public void sendMessage(byte[] message) {
        // A fresh zero-filled header is built on every call, so no header state carries over
        // between messages.
        byte[] header = new byte[4];
        sendCommandMessage(header, message);
    }

    /* Overridden to indicate that this is a USB device */
    @Override
    public String getSerialNumber() {
        return "USB" + super.getSerialNumber();
    }

    public String getDbRfComVersion() {
        return this.dbRfComVersion;
    }

    public void setDbRfComVersion(String dbRfComVersion) {
        this.dbRfComVersion = dbRfComVersion;
    }

    public void initializeDevice() throws IOException {
        // Buffered input is discarded first, so earlier bytes are not handed to the parser as the
        // reply to the hub query.
        flushBuffer();


        // for dual whiteboards, query the hub for its firmware version
        if (this.deviceType != null && this.deviceType.isDualWhiteboard()) {
            DBQueryCommandParser parser = new DBQueryCommandParser();
            // If no reply satisfies the parser within the limit of 5, dbRfComVersion keeps its
            // previous value, which starts as an empty string.
            if (sendCommandAndWaitResponse(RFCommHIDMessageFactory.buildHubQueryCommandMessage(), parser, 5)) {
                dbRfComVersion = parser.getDbRfComVersion();

                logger.warning(String.format("FIRMWARE: DB RFCOM Revision: %s", dbRfComVersion));
            }
        }

        // Runs whether or not the hub query succeeded, and is also the only step for devices that
        // are not dual whiteboards.
        super.initializeDevice();


    }

    public void beep(byte[] beepData) {
        sendMessage(RFCommHIDMessageFactory.buildBeepCommandByteMessage(beepData));
    }

    public boolean activateAbsoluteMode() {
        // NOP
        return false;
    }

    public boolean activateMouseMode(boolean moving) {
        // NOP
        return false;
    }

    public boolean isMouseModeDevice() {
        // NOP
        return false;
    }
}
