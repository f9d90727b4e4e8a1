package zalritia.dm.workspace;

import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.workspace.struct.CommandStruct;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * Builds the messages sent to Workspace: a header of two little-endian ints, the message id and
 * the struct size, followed by the struct.
 */
public class WorkspaceMessageFactory
{
    public static final int HEADER_SIZE = 8;

    public static byte[] buildMessage(int messageId, byte[] struct)
    {
        // The size field counts only the struct, e.g. an 8-byte command struct gives a 16-byte
        // message.
        return ByteBuffer.allocate(HEADER_SIZE + struct.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(messageId).putInt(struct.length).put(struct).array();
    }

    public static int readInt(byte[] bytes, int offset)
    {
        // Reads four bytes at offset and needs offset + 4 <= bytes.length, otherwise it throws
        // IndexOutOfBoundsException.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
    }

    public static WorkspaceCommandMessage buildCommandMessage(int messageId, int deviceId, int value)
    {
        return WorkspaceCommandMessage.newWorkspaceCommandMessage(buildMessage(messageId, CommandStruct.toByteArray(deviceId, value)));
    }

    /**
     * A command with two strings after the command struct, each ending in a zero byte.
     */
    public static WorkspaceCommandMessage buildCommandMessage(int messageId, int sequenceNumber, int commandId, String path, String save)
    {
        ByteArrayOutputStream struct = new ByteArrayOutputStream();
        byte[] command = CommandStruct.toByteArray(sequenceNumber, commandId);
        struct.write(command, 0, command.length);
        // Each string ends in a zero byte, so neither should contain one; a null string throws
        // NullPointerException.
        for (String s : new String[] {path, save}) {
            byte[] b = s.getBytes();
            struct.write(b, 0, b.length);
            struct.write(0);
        }
        return WorkspaceCommandMessage.newWorkspaceCommandMessage(buildMessage(messageId, struct.toByteArray()));
    }

    /**
     * A command carrying an image: after the command struct, the raw data id, the PNG's length and
     * the PNG.
     */
    public static WorkspaceCommandMessage buildCommandMessage(int messageId, int sequenceNumber, int commandId, RawDataId rawDataId,
            BufferedImage image) throws IOException
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // If no writer handles the image, ImageIO writes nothing, and the length field becomes
        // zero.
        ImageIO.write(image, "png", png);
        byte[] data = png.toByteArray();
        // Four ints (16 bytes) come before the PNG: sequence number, command id, raw data id and
        // PNG length. A 1000-byte PNG gives a 1016-byte struct.
        byte[] struct = ByteBuffer.allocate(16 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(sequenceNumber).putInt(commandId)
                .putInt(rawDataId.getValue()).putInt(data.length).put(data).array();
        return WorkspaceCommandMessage.newWorkspaceCommandMessage(buildMessage(messageId, struct));
    }

    public static IClientMessage buildTabletStatusMessage(int messageId, IPointerDevice device)
    {
        return new TabletStatusMessage(messageId, device);
    }

    public static IClientMessage buildTabletInfoMessage(int messageId, IPointerDevice device)
    {
        return new TabletInfoMessage(messageId, device);
    }
}
