package com.bokecc.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The two sockets.
 * <ul>
 * <li>App socket (LiveSocketManager, path /ws): binary frames of the app's MessageCodec layout
 * (0xdf, version 1, flags request|two-way|event&lt;&lt;2|serialization, status, request id, device id,
 * data). Ping gets Pong, an Api request gets an OK response echoing its payload, and the server can
 * send Push frames to every connected device.</li>
 * <li>Live-room socket (/websocket_v56?suid=ROOM&amp;uid=..): JSON text messages with a t_p type as
 * BaseMessage names them (1 chat, 4 gift, 5 enter, 7 online count, 11 co-host, 22 vote, 6 heartbeat).
 * Chat from a member is relayed to everyone in the room; events from the API (gifts, votes, co-host
 * requests) are pushed to the room.</li>
 * </ul>
 */
final class Sockets {

    private final Store store;
    private final Server app;
    private final Server live;
    private final Map<String, Set<WebSocket>> rooms = new ConcurrentHashMap<>();
    private Rtmp rtmp;

    Sockets(Store store, int appPort, int livePort) {
        this.store = store;
        this.app = new Server(appPort, true);
        this.live = new Server(livePort, false);
    }

    void start() {
        app.begin();
        live.begin();
        try {
            rtmp = new Rtmp(store);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot start the RTMP ingest", e);
        }
    }

    /** The pusher's address for room suid on the RTMP ingest. */
    String rtmpUrl(String suid) {
        return "rtmp://127.0.0.1:" + rtmp.port() + "/live/" + suid;
    }

    void stop() {
        if (rtmp != null) {
            rtmp.stop();
        }
        try {
            app.stop(500);
            live.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    int appPort() {
        return app.boundPort;
    }

    int livePort() {
        return live.boundPort;
    }

    int roomSize(String suid) {
        Set<WebSocket> s = rooms.get(suid);
        return s == null ? 0 : s.size();
    }

    /** Sends a room event to all members of room suid. */
    void pushRoom(String suid, String event, JsonObject data) {
        JsonObject m = new JsonObject();
        m.addProperty("suid", suid);
        m.addProperty("t_s", String.valueOf(System.currentTimeMillis() / 1000));
        switch (event == null ? "" : event) {
            case "gift":
                m.addProperty("t_p", "4");
                m.addProperty("uid", Store.str(data, "uid"));
                m.addProperty("uu", Store.str(data, "uid"));
                m.addProperty("n", Store.str(data, "name"));
                m.addProperty("h", Store.str(data, "avatar"));
                m.addProperty("gid", Store.str(data, "gid"));
                m.addProperty("c", Store.str(data, "gift_name"));
                break;
            case "vote":
            case "vote_update":
            case "vote_close":
                m.addProperty("t_p", "22");
                m.addProperty("s", event.equals("vote_close") ? "0" : "1");
                m.add("vote", data);
                m.addProperty("vote_id", Store.str(data, "vote_id"));
                m.addProperty("c", data.toString());
                break;
            case "rtc_apply":
            case "rtc_cancel":
            case "rtc_accept":
            case "rtc_close": {
                m.addProperty("t_p", "11");
                // RtcMessage types: 2 the anchor's request list changed, 3 a request answered, 4 the co-host closed
                int type = event.equals("rtc_accept") ? 3 : event.equals("rtc_close") ? 4 : 2;
                m.addProperty("type", type);
                m.addProperty("uid", Store.str(data, event.equals("rtc_accept") ? "reuid" : "uid"));
                if (event.equals("rtc_accept")) {
                    m.addProperty("channel", "live_" + suid);
                    m.addProperty("rtc_key", "stand-in");
                }
                JsonObject user = new JsonObject();
                user.addProperty("uid", Store.str(data, "uid"));
                user.addProperty("name", Store.str(data, "name"));
                m.add("user", user);
                break;
            }
            default:
                m.addProperty("t_p", "2");
                m.addProperty("c", Store.str(data, "text"));
        }
        toRoom(suid, m.toString());
    }

    private void toRoom(String suid, String text) {
        Set<WebSocket> members = rooms.get(suid);
        if (members == null) {
            return;
        }
        for (WebSocket w : members) {
            if (w.isOpen()) {
                w.send(text);
            }
        }
    }

    private void online(String suid) {
        JsonObject m = new JsonObject();
        m.addProperty("t_p", "7");
        m.addProperty("suid", suid);
        m.addProperty("o_n", String.valueOf(roomSize(suid)));
        toRoom(suid, m.toString());
    }

    /** Sends a Push frame with a JSON payload to every device on the app socket. */
    void pushApp(JsonObject payload) {
        byte[] data = payload.toString().getBytes(StandardCharsets.UTF_8);
        for (WebSocket w : app.getConnections()) {
            w.send(frame(false, false, 4, 20, System.nanoTime(), "server", data));
        }
    }

    /** Closes every device's app socket, as a server going away does. */
    void dropApp() {
        for (WebSocket w : app.getConnections()) {
            w.close();
        }
    }

    static byte[] frame(boolean request, boolean twoWay, int event, int status, long requestId, String deviceId, byte[] data) {
        byte[] dev = deviceId.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(20 + dev.length + data.length);
        b.put((byte) 0xdf).put((byte) 1);
        b.put((byte) ((request ? 0x80 : 0) | (twoWay ? 0x40 : 0) | (event << 2 & 0x3c) | 1));
        b.put((byte) status).putLong(requestId).putInt(dev.length).put(dev).putInt(data.length).put(data);
        return b.array();
    }

    private final class Server extends WebSocketServer {
        private final boolean appSocket;
        private final CountDownLatch started = new CountDownLatch(1);
        volatile int boundPort;

        Server(int port, boolean appSocket) {
            super(new InetSocketAddress("127.0.0.1", port));
            this.appSocket = appSocket;
            setReuseAddr(true);
        }

        void begin() {
            start();
            try {
                if (!started.await(10, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("socket server did not start");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onStart() {
            boundPort = getPort();
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake hs) {
            if (appSocket) {
                return;
            }
            Map<String, String> q = new java.util.HashMap<>();
            String res = hs.getResourceDescriptor();
            StubServer.parseQuery(res.contains("?") ? res.substring(res.indexOf('?') + 1) : "", q);
            String suid = q.getOrDefault("suid", "");
            String uid = q.getOrDefault("uid", "");
            if (uid.isEmpty()) {
                uid = String.valueOf(store.sessionUser(q.get("token")));
            }
            conn.setAttachment(new String[]{suid, uid});
            rooms.computeIfAbsent(suid, k -> ConcurrentHashMap.newKeySet()).add(conn);
            JsonObject u = store.byId("users", uid);
            JsonObject m = new JsonObject();
            m.addProperty("t_p", "5");
            m.addProperty("suid", suid);
            m.addProperty("uid", uid);
            m.addProperty("n", u == null ? "" : Store.str(u, "name"));
            toRoom(suid, m.toString());
            online(suid);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            String[] who = conn.getAttachment();
            if (who != null) {
                Set<WebSocket> s = rooms.get(who[0]);
                if (s != null) {
                    s.remove(conn);
                    online(who[0]);
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            if (appSocket) {
                return;
            }
            String[] who = conn.getAttachment();
            JsonObject m;
            try {
                JsonElement e = new JsonParser().parse(text);
                m = e.getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String type = Store.str(m, "t_p");
            if (type.equals("6")) {
                JsonObject r = new JsonObject();
                r.addProperty("t_p", "7");
                r.addProperty("o_n", String.valueOf(roomSize(who[0])));
                conn.send(r.toString());
                return;
            }
            if (store.linked("silence", who[0], who[1])) {
                return; // muted in this room
            }
            m.addProperty("suid", who[0]);
            m.addProperty("t_s", String.valueOf(System.currentTimeMillis() / 1000));
            if (!who[1].equals("null") && !who[1].isEmpty()) {
                m.addProperty("uid", who[1]);
                m.addProperty("uu", who[1]);
            }
            JsonObject rec = new JsonObject();
            rec.addProperty("suid", who[0]);
            rec.addProperty("uid", who[1]);
            rec.addProperty("t_p", type);
            rec.addProperty("c", Store.str(m, "c"));
            store.insert("live_messages", rec);
            toRoom(who[0], m.toString());
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer buf) {
            if (!appSocket) {
                return;
            }
            byte[] f = new byte[buf.remaining()];
            buf.get(f);
            if (f.length < 20 || (f[0] & 0xff) != 0xdf || f[1] != 1) {
                conn.send(frame(false, false, 15, 40, 0, "server", new byte[0]));
                return;
            }
            ByteBuffer b = ByteBuffer.wrap(f);
            int flags = f[2] & 0xff;
            int event = (flags & 0x3c) >> 2;
            long rid = b.getLong(4);
            int devLen = b.getInt(12);
            if (devLen < 0 || devLen > f.length - 20) {
                conn.send(frame(false, false, 15, 40, rid, "server", new byte[0]));
                return;
            }
            String dev = new String(f, 16, devLen, StandardCharsets.UTF_8);
            int dataLen = b.getInt(16 + devLen);
            byte[] data = dataLen > 0 && dataLen <= f.length - 20 - devLen
                    ? java.util.Arrays.copyOfRange(f, 20 + devLen, 20 + devLen + dataLen) : new byte[0];
            conn.setAttachment(new String[]{"", dev});
            if (event == 1) {
                JsonObject ping = new JsonObject();
                ping.addProperty("device", dev);
                store.insert("socket_pings", ping);
                conn.send(frame(false, false, 2, 20, rid, dev, new byte[0]));
            } else if (event == 3) {
                JsonObject rec = new JsonObject();
                rec.addProperty("device", dev);
                rec.addProperty("data", new String(data, StandardCharsets.UTF_8));
                store.insert("socket_requests", rec);
                JsonObject out = new JsonObject();
                out.addProperty("code", 0);
                out.addProperty("request", new String(data, StandardCharsets.UTF_8));
                conn.send(frame(false, false, 3, 20, rid, dev, out.toString().getBytes(StandardCharsets.UTF_8)));
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            StubServer.LOG.warning("socket error: " + ex);
            if (conn == null) {
                started.countDown();
            }
        }
    }
}
