/*
 * Wraps a WebSocket connection for a live room and forwards its events to a single SocketListener.
 * Text frames are passed on as strings, and binary frames are decoded by MessageCodec into
 * TChannelMessage objects. The constructor and connect(url) only create the underlying
 * WebSocketClient; open() starts the connection. Once close() is called, the closed flag makes
 * every callback except disconnect logging return early, so nothing more reaches the listener.
 */
package com.bokecc.live.helper;

import android.util.Log;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.live.socket.codebutler.android_websockets.WebSocketClient;
import com.bokecc.live.socket.codec.MessageCodec;
import com.bokecc.live.socket.codec.TChannelMessage;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @description 直播socket管理类
 */
public class SocketClient {

    private final String TAG = "SocketClientUtil";
    private String url;
    private SocketListener listener;
    /**
     * Set by close() and never cleared, so after closing, even a client rebuilt by connect(url)
     * forwards no events.
     */
    private boolean closed = false;
    private WebSocketClient webSocket;

    public SocketClient(String url) {
        this.url = url;
        // A Cookie header is handed to the WebSocketClient as an extra header.
        List<BasicNameValuePair> mExtraHeaders = Arrays.asList(new BasicNameValuePair("Cookie", "session=abcd"));
        AppLogger.info(TAG, "Connect to " + url);
        webSocket = new WebSocketClient(URI.create(url), new WebSocketClient.WebSocketListener() {

            @Override
            public void onConnect() {
                if (closed) {
                    return;
                }
                Log.d(TAG, "WebSocketClient Connected!");
                // Events that arrive before setListener has been called are dropped.
                if (listener != null) {
                    listener.onOpen();
                }
            }

            @Override
            public void onTextMessage(final String message) {
                if (closed) {
                    return;
                }
                Log.d(TAG, String.format(" WebSocketClient Got string message! %s", message));
                if (listener != null) {
                    listener.onTextMessage(message);
                }
            }

            @Override
            public void onBinaryMessage(final byte[] data) {
                if (closed) {
                    return;
                }
                Log.d(TAG, String.format(" WebSocketClient Got byte message! %s", data));
                if  (listener != null) {
                    listener.onMessage(MessageCodec.decode(data));
                }
            }

            @Override
            public void onDisconnect(final int code, final String reason) {
                // Disconnects are only logged: the listener has no disconnect callback, and this
                // runs even after close().
                Log.d(TAG, String.format("WebSocketClient Disconnected! Code: %d Reason: %s", code, reason));
            }

            @Override
            public void onError(final Exception error) {
                if (closed) {
                    return;
                }
                Log.e(TAG, "WebSocketClient Error!", error);
                if (listener != null) {
                    listener.onError();
                }
            }
        }, mExtraHeaders);
    }


    public WebSocketClient getWebSocket() {
        return webSocket;
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    /**
     * 使用新地址重新创建socket客户端
     *
     * @param url
     */
    public void connect(String url) {
        // The old client is disconnected before it is replaced. The new one has the same callbacks
        // except that binary frames are not logged, and open() must still be called to connect it.
        if (webSocket != null) {
            webSocket.disconnect();
        }
        List<BasicNameValuePair> mExtraHeaders =  Arrays.asList(new BasicNameValuePair("Cookie", "session=abcd"));
        webSocket = new WebSocketClient(URI.create(url), new WebSocketClient.WebSocketListener() {

            @Override
            public void onConnect() {
                if (closed) {
                    return;
                }
                Log.d(TAG, "WebSocketClient Connected!");
                if (listener != null) {
                    listener.onOpen();
                }
            }

            @Override
            public void onTextMessage(final String message) {
                if (closed) {
                    return;
                }
                Log.d(TAG, String.format(" WebSocketClient Got string message! %s", message));
                if (listener != null) {
                    listener.onTextMessage(message);
                }
            }

            @Override
            public void onBinaryMessage(final byte[] data) {
                if (closed) {
                    return;
                }
                if (listener != null) {
                    listener.onMessage(MessageCodec.decode(data));
                }
            }

            @Override
            public void onDisconnect(final int code, final String reason) {
                Log.d(TAG, String.format("WebSocketClient Disconnected! Code: %d Reason: %s", code, reason));
            }

            @Override
            public void onError(final Exception error) {
                if (closed) {
                    return;
                }
                Log.e(TAG, "WebSocketClient Error!", error);
                if (listener != null) {
                    listener.onError();
                }
            }
        }, mExtraHeaders);
    }

    /**
     * socket开启
     */
    public void open() {
        // Connects whichever client the constructor or the latest connect(url) created.
        webSocket.connect();
    }

    public void close() {
        // The flag is set before disconnecting, so events raised during the disconnect are already
        // ignored.
        closed = true;
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    /**
     * onMessage receives decoded binary frames and onTextMessage receives raw text frames; onError
     * follows a socket error unless the client has been closed.
     */
    public interface SocketListener {
        void onOpen();

        void onMessage(TChannelMessage message);

        void onError();

        void onTextMessage(String message);
    }
}
