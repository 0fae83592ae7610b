/*
 * Opens a WebSocket connection over a plain or TLS socket, sends the HTTP upgrade request, checks
 * the server's 101 reply and Sec-WebSocket-Accept header, then hands the socket's input stream to
 * HybiParser. connect() creates a HandlerThread for outgoing writes and runs the blocking
 * doConnect on the RxJava io scheduler, which holds that thread for the whole session.
 * onConnectDone clears connecting only after doConnect returns. Outgoing frames are built by the
 * parser, posted to the handler thread and written under writeLock. The socket and connected flag
 * are shared between the reader thread, the handler thread and callers.
 */
package com.bokecc.live.socket.codebutler.android_websockets;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bokecc.basic.utils.AppLogger;

import io.reactivex.Single;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.BasicNameValuePair;

public class WebSocketClient {

    /**
     * Guards the socket output stream so frames from posted writes are never interleaved.
     */
    private final Object writeLock = new Object();
    private URI uri;
    /**
     * Appended verbatim as "name: value" lines to the upgrade request; null means none.
     */
    private List<BasicNameValuePair> extraHeaders;
    private WebSocketListener listener;
    private Socket socket;
    /**
     * Assigned only in connect(), so connect() must run before sendRaw, sendText, sendBinary or
     * disconnect.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private boolean connected;
    private boolean connecting;
    private HybiParser parser;

    private static TrustManager[] trustManagers;

    public WebSocketListener getListener() {
        return this.listener;
    }

    public WebSocketClient(URI uri, WebSocketListener listener, List<BasicNameValuePair> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
        this.extraHeaders = extraHeaders;
        this.connected = false;
        this.parser = new HybiParser(this);
    }

    public synchronized void connect() {
        // The handler thread is replaced on every call, before the connecting check; quitting a
        // Looper discards messages still queued on it, so pending writes on the old thread are
        // dropped.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        handlerThread = new HandlerThread("websocket-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // The connecting flag is set here and cleared only in onConnectDone.
        if (connecting) return;
        connecting = true;
        AppLogger.info("WebSocketClient", "Connect websocket to " + this.uri.toString());
        // No error consumer is needed for the usual failures because doConnect catches every
        // Throwable itself; the Integer result only completes the Single.
        Single.fromCallable((
                () -> doConnect())).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(integer -> onConnectDone(integer));
    }

    private Integer doConnect() throws Exception {
        try {
            connecting = true;
            int port = (uri.getPort() != -1) ? uri.getPort() : (uri.getScheme().equals("wss") || uri.getScheme().equals("https")) ? 443 : 80;

            String path = TextUtils.isEmpty(uri.getPath()) ? "/" : uri.getPath();
            if (!TextUtils.isEmpty(uri.getQuery())) {
                path += "?" + uri.getQuery();
            }

            String originScheme = uri.getScheme().equals("wss") ? "https" : "http";
            URI origin = new URI(originScheme, "//" + uri.getHost(), null);

            SocketFactory factory = (uri.getScheme().equals("wss") || uri.getScheme().equals("https")) ? createSslSocketFactory() : SocketFactory.getDefault();
            socket = factory.createSocket(uri.getHost(), port);
            // An SSLSocket from a factory does not check the host name itself, so the session is
            // verified here; failure raises SSLException, reported as onDisconnect(0, "SSL").
            if (socket instanceof SSLSocket
                    && !HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.getHost(), ((SSLSocket) socket).getSession())) {
                throw new SSLException("Hostname not verified: " + uri.getHost());
            }
            PrintWriter out = new PrintWriter(socket.getOutputStream());

            // The server must answer with a hash derived from this key, checked in the header loop
            // below.
            String secretKey = generateKey();

            out.print("GET " + path + " HTTP/1.1\r\n");
            out.print("Upgrade: websocket\r\n");
            out.print("Connection: Upgrade\r\n");
            out.print("Host: " + uri.getHost() + "\r\n");
            out.print("Origin: " + origin.toString() + "\r\n");
            out.print("Sec-WebSocket-Key: " + secretKey + "\r\n");
            out.print("Sec-WebSocket-Version: 13\r\n");
            if (extraHeaders != null) {
                for (NameValuePair pair : this.extraHeaders) {
                    out.print(String.format("%s: %s\r\n", pair.getName(), pair.getValue()));
                }
            }
            // The empty line ends the request headers; flush is needed because PrintWriter
            // buffers.
            out.print("\r\n");
            out.flush();

            HybiParser.BufferedStreamReader stream = new HybiParser.BufferedStreamReader(socket.getInputStream());

            // Read HTTP response status line.
            StatusLine statusLine = parseStatusLine(readLine(stream));
            // Null means the stream ended or the first line was empty; any status other than 101
            // fails with HttpResponseException and reaches onError.
            if (statusLine == null) {
                throw new HttpException("Received no reply from server.");
            } else if (statusLine.getStatusCode() != HttpStatus.SC_SWITCHING_PROTOCOLS) {
                throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
            }

            // Read HTTP response headers.
            String line;
            boolean acceptChecked = false;
            // readLine returns null at end of stream and TextUtils.isEmpty(null) is true, so the
            // loop stops on both the blank separator line and EOF; the check after it tells them
            // apart.
            while (!TextUtils.isEmpty(line = readLine(stream))) {
                Header header = parseHeader(line);
                if (header.getName().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                    String expected = computeAcceptKey(secretKey);
                    if (expected == null) {
                        throw new Exception("SHA-1 algorithm not found");
                    }
                    if (!expected.equals(header.getValue())) {
                        throw new Exception("Invalid Sec-WebSocket-Accept, expected: " + expected + ", got: " + header.getValue());
                    }
                    acceptChecked = true;
                }
            }
            // EOF here is reported as onDisconnect(0, "EOF") rather than onError.
            if (line == null) {
                throw new EOFException("Stream ended while reading headers");
            }
            // A 101 reply without the accept header is rejected, so a handshake only succeeds
            // after the key check passed.
            if (!acceptChecked) {
                throw new Exception("Missing Sec-WebSocket-Accept");
            }

            // Set before onConnect so the listener can already see isConnected() as true.
            connected = true;
            listener.onConnect();

            // Now decode websocket frames.
            parser.readFrames(stream);

        } catch (EOFException ex) {
            // EOF and SSL errors are reported as disconnects with code 0. Every other throwable
            // goes to onError and also clears connected.
            Log.d("WebSocketClient", "WebSocket EOF!", ex);
            listener.onDisconnect(0, "EOF");
            connected = false;

        } catch (SSLException ex) {
            Log.d("WebSocketClient", "Websocket SSL error!", ex);
            listener.onDisconnect(0, "SSL");
            connected = false;

        } catch (Throwable ex) {
            connected = false;
            listener.onError(new Exception("Error: " + ex.toString()));
        } finally {
            // A server close leaves connected set: disconnect() closes the socket after the reply frame.
            Socket openSocket = socket;
            if (!connected && openSocket != null) {
                try {
                    openSocket.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Ignored by onConnectDone; it only gives the Single a value.
        return 1;
    }

    private void onConnectDone(Integer integer) throws Exception {
        connecting = false;
    }

    /**
     * Close runs on the handler thread, so writes already queued there go out first; with a null
     * socket nothing is posted.
     */
    public void disconnect() {
        if (socket != null) {
            handler.post(new Runnable() {
                public void run() {
                    if (socket != null) {
                        try {
                            if (handlerThread != null) {
                                handlerThread.quit();
                                handlerThread = null;
                            }
                            socket.close();
                        } catch (IOException ex) {
                            Log.d("WebSocketClient", "Error while disconnecting", ex);
                            listener.onError(ex);
                        }
                        // Nulling the socket makes later queued sendRaw tasks return without
                        // writing.
                        socket = null;
                    }
                    connected = false;
                }
            });
        }
    }

    /**
     * Returns at once; the write happens on the handler thread and write failures come back
     * through onError.
     */
    public void sendText(String data) {
        sendRaw(parser.buildFrame(data));
    }

    public void sendBinary(byte[] data) {
        sendRaw(parser.buildFrame(data));
    }

    public boolean isConnected() {
        return this.connected;
    }

    // 解析状态行
    private StatusLine parseStatusLine(String line) {
        // Null or empty input gives null, which doConnect reports as "Received no reply from
        // server."
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        return BasicLineParser.parseStatusLine(line, new BasicLineParser());
    }

    // 解析头
    private Header parseHeader(String line) {
        return BasicLineParser.parseHeader(line, new BasicLineParser());
    }

    // 一行一行地读取
    private String readLine(HybiParser.BufferedStreamReader reader) throws IOException {
        // Reads one byte at a time up to '\n' and drops every '\r', so "HTTP/1.1 101 Switching
        // Protocols\r\n" becomes "HTTP/1.1 101 Switching Protocols"; end of stream before '\n'
        // returns null even if text was read.
        int readChar = reader.read();
        if (readChar == -1) {
            return null;
        }
        StringBuilder string = new StringBuilder("");
        while (readChar != '\n') {
            if (readChar != '\r') {
                string.append((char) readChar);
            }

            readChar = reader.read();
            if (readChar == -1) {
                return null;
            }
        }
        return string.toString();
    }

    // 计算 accept key
    private String computeAcceptKey(String key) {
        try {
            // The key is joined with the fixed WebSocket handshake GUID, hashed with SHA-1 and
            // Base64-encoded; trim removes the line break that Base64.DEFAULT appends, so the
            // result can be compared with the header value.
            String acceptSeed = key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] sha1Hash = md.digest(acceptSeed.getBytes());
            return Base64.encodeToString(sha1Hash, Base64.DEFAULT).trim();
        } catch (NoSuchAlgorithmException e) {
            // Null makes doConnect fail with "SHA-1 algorithm not found".
            return null;
        }
    }

    // 生成 key
    private String generateKey() {
        byte[] keyBytes = new byte[16];
        for (int i = 0, len = keyBytes.length; i < len; i++) {
            // Math.random() * 256 lies in [0, 256), so each byte gets a value 0 to 255 before the
            // cast.
            keyBytes[i] = (byte) (int) (Math.random() * 256.0);
        }
        return Base64.encodeToString(keyBytes, Base64.DEFAULT).trim();
    }

    // 发送数据
    void sendRaw(final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (writeLock) {
                        if (socket == null) {
                            return;
                        }
                        OutputStream outputStream = socket.getOutputStream();
                        outputStream.write(data);
                        outputStream.flush();
                    }
                } catch (IOException ex) {
                    listener.onError(ex);
                }
            }
        });
    }

    private SSLSocketFactory createSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null SecureRandom lets the
        // provider pick its default.
        context.init(null, trustManagers, null);
        return context.getSocketFactory();
    }

    /**
     * In the shown code doConnect calls onConnect, onDisconnect with code 0 and reason "EOF" or
     * "SSL", and onError; sendRaw and disconnect also call onError from the handler thread.
     */
    public interface WebSocketListener {
        void onConnect();

        void onTextMessage(String data);

        void onBinaryMessage(byte[] data);

        void onDisconnect(int i, String disconnectReason);

        void onError(Exception ex);
    }
}
