/*
 * Stand-in for the network between the device and the upload hosts (QiniuUploader names its zone's hosts): an HTTPS
 * proxy on 127.0.0.1, which the device reaches through its proxy setting (https.proxyHost/https.proxyPort). It
 * answers CONNECT for any host, ends TLS with a certificate made here for *.qiniup.com and *.qbox.me (the device
 * trusts it through its trust-store setting, trustStore()) and passes the plain HTTP on to the stand-in server,
 * whose POST / is the form upload.
 */
package com.bokecc.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class UploadTunnel {

    public static final String PASSWORD = "changeit";

    private static ServerSocket server;
    private static File dir;

    private UploadTunnel() {
    }

    /** Starts the proxy in front of the stand-in server's HTTP port; returns the proxy's port. */
    public static synchronized int start(int httpPort) throws Exception {
        if (server != null) {
            return server.getLocalPort();
        }
        dir = java.nio.file.Files.createTempDirectory("uptunnel").toFile();
        File keys = new File(dir, "host.p12");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        run(keytool, "-genkeypair", "-alias", "up", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=upload-na0.qiniup.com", "-ext", "SAN=dns:*.qiniup.com,dns:*.qbox.me",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        File cert = new File(dir, "host.cer");
        run(keytool, "-exportcert", "-alias", "up", "-keystore", keys.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "up", "-file", cert.getPath(),
                "-keystore", trustStore().getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS"); // the process's first provider (Conscrypt under Robolectric)
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket s = server;
        Thread t = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    new Thread(() -> tunnel(c, tls, httpPort), "upload-tunnel").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "upload-tunnel-accept");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** The trust store holding the upload hosts' certificate (PKCS12, password PASSWORD). */
    public static File trustStore() {
        return new File(dir, "trust.p12");
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closed
            }
            server = null;
        }
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StubServer.readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", cmd));
        }
    }

    private static void tunnel(Socket c, SSLContext tls, int httpPort) {
        try (Socket client = c) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
            secure.setUseClientMode(false);
            try (Socket plain = new Socket(InetAddress.getByName("127.0.0.1"), httpPort)) {
                Thread up = new Thread(() -> pump(secure, plain), "upload-tunnel-up");
                up.start();
                pump(plain, secure);
                up.join(5000);
            }
        } catch (Exception e) {
            StubServer.LOG.fine("upload tunnel: " + e);
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            // one side closed
        }
    }
}
