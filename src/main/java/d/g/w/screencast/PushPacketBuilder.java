package d.g.w.screencast;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Packets sent to the classroom screen device over PushController's socket, and the 8-byte reply
 * header it reads back. The layout is inferred from the callers: a packet is the command (int),
 * the payload length (int) and the UTF-8 payload, big-endian; a reply header is the main code
 * (int) and the sub code (int).
 */
public class PushPacketBuilder {

    public static byte[] buildUserPacket(int command) {
        return buildPacket(command, null);
    }

    public static byte[] buildUidPacket(int command) {
        return buildPacket(command, null);
    }

    public static byte[] buildCodePacket(int command, String json) {
        return buildPacket(command, json);
    }

    public static byte[] buildShareRequestPacket(int command, String payload) {
        return buildPacket(command, payload);
    }

    public static byte[] buildPacket(int command, String payload) {
        byte[] body = payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(8 + body.length);
        buffer.putInt(command);
        buffer.putInt(body.length);
        buffer.put(body);
        return buffer.array();
    }

    /**
     * Returns {mainCode, subCode} from the first 8 bytes of a reply.
     */
    public static int[] parseHeader(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new int[]{buffer.getInt(0), buffer.getInt(4)};
    }
}
