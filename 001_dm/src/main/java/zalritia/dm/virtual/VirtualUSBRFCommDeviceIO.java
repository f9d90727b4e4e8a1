/*
 * Replaces USB RF hardware access by reading and writing through data streams that the caller
 * supplies. Reads and writes do nothing until setConnection and the matching stream setter have
 * both been called. readFromHardware takes up to 64 bytes per call. It treats a 64-byte block in
 * which every byte equals 15 as a disconnect: it flags and disconnects the VirtualConnection and
 * returns null.
 */
package zalritia.dm.virtual;

import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.USBRFCommDeviceIO;
import zalritia.dm.connections.simulator.VirtualConnection;
import zalritia.dm.receivers.gen2.ByteUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class VirtualUSBRFCommDeviceIO extends USBRFCommDeviceIO implements IVirtualDeviceIO {


    private DataInputStream input;
    private DataOutputStream output;

    /**
     * Must be a VirtualConnection by the time a disconnect block arrives, since readFromHardware
     * casts it.
     */
    private IDeviceConnection connection;


    @SuppressWarnings("unused")
    private VirtualUSBRFCommDeviceIO() {
        super();
    }

    public VirtualUSBRFCommDeviceIO(long defaultTimeout) {
        super(defaultTimeout);
    }

    public void setInputStream(DataInputStream stream) {
        this.input = stream;
    }

    public void setOutputStream(DataOutputStream stream) {
        this.output = stream;
    }


    @Override
    protected byte[] readFromHardware(long timeout) {
        byte[] bytes = null;
        if (connection == null || input == null) {
            return bytes;
        }

        try {
            // Checking available() keeps the read from blocking. With nothing buffered the method
            // returns null at once, and the timeout argument is not used.
            int count = input.available();
            if (count > 0) {
                bytes = new byte[64];
                int read = input.read(bytes);
                if(read==0)
                    return null;

                // A packet made up entirely of 0x0F bytes is a disconnect request
                if(bytes[0] == 15) {
                    logger.info("Message starts with disconnect");
                    boolean shouldDisconnect = true;
                    // The whole 64-byte buffer is checked, including slots a short read left at 0.
                    // So a read of only ten bytes of 15 never counts as a disconnect.
                    for(int i = 0; i < bytes.length; i++) {
                        if(bytes[i] != 15) {
                            shouldDisconnect = false;
                            break;
                        }
                    }
                    if(shouldDisconnect) {
                        ((VirtualConnection) connection).setDisconnectReceived(true);
                        logger.info("Received disconnect message, closing connection.");
                        ((VirtualConnection) connection).disconnectDevice();
                        bytes = null;
                    }
                }
                else if(read  > 0 && read < 64)
                    logger.warning("Did not read the needed number of bytes to make a packet, only read " + read + " bytes.");

            }


        } catch (Exception e) {
            // Nothing could be read; return what we have
        }
        return bytes;
    }

    @Override
    protected void writeToHardware(long timeout, char[] message) {

        if (connection == null || output == null) {
            return;
        }

        byte[] message_b = new byte[message.length];
        for (int i = 0; i < message.length; i++)
            message_b[i] = (byte) message[i];

        logger.log(Level.CONFIG, "Sending to device: " + ByteUtil.toHexString( message_b ));

        try {
            output.write(message_b);
            logger.info("Message sent");
        } catch (IOException ex) {
            logger.warning("Exception was thrown while writing bytes");
        }

        return;
    }


    public void setConnection(IDeviceConnection connection) {
        this.connection = connection;
    }
}
