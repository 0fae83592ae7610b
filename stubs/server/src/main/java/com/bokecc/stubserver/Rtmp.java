package com.bokecc.stubserver;

import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

/**
 * The RTMP ingest the anchor's pusher streams to (rtmp://127.0.0.1:port/live/ROOM, given in live/info's
 * source). It answers the RTMP handshake (C0+C1 -> S0+S1+S2, then C2), records the push in the store's
 * live_pushes (state "on", then "off" with the bytes received when the pusher closes) and drops the media.
 */
final class Rtmp {

    private final Store store;
    private final ServerSocket server;

    Rtmp(Store store) throws IOException {
        this.store = store;
        this.server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "stub-rtmp");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closing ends the accept loop
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stub-rtmp-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        JsonObject push = null;
        try (Socket c = s) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            byte[] c1 = new byte[1536];
            if (in.readUnsignedByte() != 3) {
                return;
            }
            in.readFully(c1);
            byte[] s1 = new byte[1536];
            new Random().nextBytes(s1);
            for (int i = 0; i < 8; i++) {
                s1[i] = 0;
            }
            out.write(3);
            out.write(s1);
            out.write(c1);
            out.flush();
            in.readFully(new byte[1536]);
            push = new JsonObject();
            push.addProperty("port", port());
            push.addProperty("state", "on");
            store.insert("live_pushes", push);
            long n = 0;
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; ) {
                n += r;
            }
            push.addProperty("bytes", n);
        } catch (IOException ignored) {
            // the pusher went away
        }
        if (push != null) {
            push.addProperty("state", "off");
        }
    }
}
