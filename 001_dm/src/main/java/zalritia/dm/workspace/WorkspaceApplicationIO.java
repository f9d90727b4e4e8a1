package zalritia.dm.workspace;

import zalritia.dm.workspace.struct.CommandStruct;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The socket streams of one Workspace connection. A message is the header of
 * {@link WorkspaceMessageFactory} and its struct; a legacy Workspace sends text lines instead.
 */
public class WorkspaceApplicationIO
{
    private static final int MAX_MESSAGE_ID = 0xFFFF;
    private static final int MAX_STRUCT_SIZE = 1 << 20;

    private final DataInputStream in;
    private final OutputStream out;

    public WorkspaceApplicationIO(InputStream in, OutputStream out)
    {
        // The stream is buffered so that getMessage can mark and reset. A null input stays null,
        // and close then closes only the output.
        this.in = in == null ? null : new DataInputStream(new BufferedInputStream(in));
        this.out = out;
    }

    /**
     * Reads the next message; throws IllegalStateException, with nothing consumed, when the input
     * is not a binary message.
     */
    public WorkspaceMessage getMessage() throws IOException
    {
        // The mark covers the whole header, so a rejected header can be read again as a text line.
        in.mark(WorkspaceMessageFactory.HEADER_SIZE);
        byte[] header = new byte[WorkspaceMessageFactory.HEADER_SIZE];
        in.readFully(header, 0, 4);
        int messageId = WorkspaceMessageFactory.readInt(header, 0);
        int size = -1;
        // An id outside 0..0xFFFF is not a binary header, and the size stays -1. For example, the
        // text "0,0," read little-endian is 0x2C302C30.
        if (messageId >= 0 && messageId <= MAX_MESSAGE_ID) {
            in.readFully(header, 4, 4);
            size = WorkspaceMessageFactory.readInt(header, 4);
        }
        // A negative size, or one over 1 MiB, is rejected before the struct is allocated.
        if (size < 0 || size > MAX_STRUCT_SIZE) {
            // Rewinds to the mark, so the bytes read so far are not consumed.
            in.reset();
            throw new IllegalStateException("Not a Workspace binary message: id " + messageId + " size " + size);
        }
        byte[] struct = new byte[size];
        in.readFully(struct);
        return new WorkspaceMessage(messageId, struct);
    }

    /**
     * Reads a text line "id,deviceId,value" (a command struct) or "id,deviceId,text" (an API
     * request); a missing device id or value is zero, but a line has at least four characters.
     */
    public WorkspaceMessage getLegacyMessage() throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads byte by byte up to the newline. End of stream before it throws EOFException, and
        // carriage returns are dropped.
        while ((b = in.read()) != '\n') {
            if (b == -1)
                throw new EOFException();
            if (b != '\r')
                line.write(b);
        }
        // The split makes at most three fields, so commas inside the text stay in it.
        String[] fields = line.toString().split(",", 3);
        int deviceId = fields.length > 1 ? Integer.parseInt(fields[1].trim()) : 0;
        String value = fields.length > 2 ? fields[2] : "0";
        byte[] struct;
        // A numeric value becomes a command struct; "5,2,7" gives id 5 and struct (2, 7).
        if (value.trim().matches("-?\\d+")) {
            struct = CommandStruct.toByteArray(deviceId, Integer.parseInt(value.trim()));
        } else {
            byte[] text = value.getBytes();
            // The extra last byte is left zero by allocate and ends the text, as
            // getVersionFromAPIRequestMessage expects.
            struct = ByteBuffer.allocate(4 + text.length + 1).order(ByteOrder.LITTLE_ENDIAN).putInt(deviceId).put(text).array();
        }
        // An id or device id that is not a number throws NumberFormatException.
        return new WorkspaceMessage(Integer.parseInt(fields[0].trim()), struct);
    }

    /**
     * The struct of the next message.
     */
    public byte[] getStructMessage() throws IOException
    {
        return getMessage().getStructMessage();
    }

    /**
     * Synchronized, so messages sent from different threads are written whole, one after another.
     */
    public synchronized void sendMessage(byte[] message) throws IOException
    {
        out.write(message);
        out.flush();
    }

    public void close() throws IOException
    {
        // The output is closed even when closing the input throws.
        try {
            if (in != null)
                in.close();
        } finally {
            out.close();
        }
    }
}
