package com.bokecc.live.socket.codebutler.android_websockets;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * WebSocket (RFC 6455) frames for WebSocketClient: builds masked client frames, and reads the server's frames,
 * passing whole text and binary messages to the client's listener, answering pings and ending on a close frame.
 */
public class HybiParser {
    private static final int OP_CONTINUATION = 0;
    private static final int OP_TEXT = 1;
    private static final int OP_BINARY = 2;
    private static final int OP_CLOSE = 8;
    private static final int OP_PING = 9;
    private static final int OP_PONG = 10;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final WebSocketClient client;
    private final SecureRandom random = new SecureRandom();

    public HybiParser(WebSocketClient client) {
        this.client = client;
    }

    public byte[] buildFrame(String data) {
        return frame(OP_TEXT, data.getBytes(UTF8));
    }

    public byte[] buildFrame(byte[] data) {
        return frame(OP_BINARY, data);
    }

    private byte[] frame(int opcode, byte[] payload) {
        int length = payload.length;
        int header = length <= 125 ? 2 : length <= 0xFFFF ? 4 : 10;
        byte[] frame = new byte[header + 4 + length];
        frame[0] = (byte) (0x80 | opcode);
        if (length <= 125) {
            frame[1] = (byte) (0x80 | length);
        } else if (length <= 0xFFFF) {
            frame[1] = (byte) (0x80 | 126);
            frame[2] = (byte) (length >>> 8);
            frame[3] = (byte) length;
        } else {
            frame[1] = (byte) (0x80 | 127);
            for (int i = 0; i < 8; i++) {
                frame[2 + i] = (byte) (((long) length) >>> (8 * (7 - i)));
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        System.arraycopy(mask, 0, frame, header, 4);
        for (int i = 0; i < length; i++) {
            frame[header + 4 + i] = (byte) (payload[i] ^ mask[i % 4]);
        }
        return frame;
    }

    /**
     * Reads frames until the server closes (listener.onDisconnect, then the client disconnects) or the stream ends
     * (EOFException).
     */
    public void readFrames(BufferedStreamReader stream) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOpcode = -1;
        while (true) {
            int b0 = stream.readByte();
            int b1 = stream.readByte();
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0F;
            boolean masked = (b1 & 0x80) != 0;
            long length = b1 & 0x7F;
            if (length == 126) {
                length = (stream.readByte() << 8) | stream.readByte();
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | stream.readByte();
                }
            }
            byte[] mask = masked ? stream.readFully(4) : null;
            byte[] payload = stream.readFully((int) length);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            switch (opcode) {
                case OP_PING:
                    client.sendRaw(frame(OP_PONG, payload));
                    break;
                case OP_PONG:
                    break;
                case OP_CLOSE:
                    int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 0;
                    String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, UTF8) : null;
                    client.sendRaw(frame(OP_CLOSE, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]));
                    client.getListener().onDisconnect(code, reason);
                    client.disconnect(); // the connection is over: the socket closes and isConnected() turns false
                    return;
                case OP_TEXT:
                case OP_BINARY:
                    messageOpcode = opcode;
                    message.reset();
                    // fall through
                case OP_CONTINUATION:
                    message.write(payload);
                    if (fin) {
                        if (messageOpcode == OP_TEXT) {
                            client.getListener().onTextMessage(new String(message.toByteArray(), UTF8));
                        } else if (messageOpcode == OP_BINARY) {
                            client.getListener().onBinaryMessage(message.toByteArray());
                        }
                        message.reset();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The socket's input, read byte by byte for the handshake lines and in blocks for frame payloads.
     */
    public static class BufferedStreamReader {
        private final InputStream in;
        private final byte[] buffer = new byte[4096];
        private int position;
        private int limit;

        public BufferedStreamReader(InputStream in) {
            this.in = in;
        }

        /** The next byte, or -1 at the end of the stream. */
        public int read() throws IOException {
            if (position == limit) {
                limit = in.read(buffer, 0, buffer.length);
                position = 0;
                if (limit <= 0) {
                    limit = 0;
                    return -1;
                }
            }
            return buffer[position++] & 0xFF;
        }

        int readByte() throws IOException {
            int b = read();
            if (b == -1) {
                throw new EOFException();
            }
            return b;
        }

        byte[] readFully(int length) throws IOException {
            byte[] out = new byte[length];
            for (int i = 0; i < length; i++) {
                out[i] = (byte) readByte();
            }
            return out;
        }
    }
}
