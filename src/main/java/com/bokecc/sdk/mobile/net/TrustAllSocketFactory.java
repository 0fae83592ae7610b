/*
 * Apache HttpClient TLS socket factory whose sockets come from its own TLS context, which trusts
 * the certificates of the given key store. The constructor builds that context once, and both
 * socket methods draw from it. Layered sockets also get a hostname check before they are returned.
 */
package com.bokecc.sdk.mobile.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory{
        SSLContext sslContext;


        public TrustAllSocketFactory(KeyStore truststore) throws
        NoSuchAlgorithmException,
        KeyManagementException,
        KeyStoreException,
        UnrecoverableKeyException {
            // The parent builds its own context and hostname verifier from the same store; only
            // the verifier is used below.
            super(truststore);
            sslContext = SSLContext.getInstance("TLS");
            // Validate server certificates against the given trust store (system default when null)
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(truststore);
            // Null key managers mean no client certificate is offered; a null random source
            // selects the default.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException {
            // Wraps an already connected plain socket in TLS; if the host does not match the
            // server certificate, verify throws and the socket is not returned.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same context; no hostname check happens in
            // this method.
            return sslContext.getSocketFactory().createSocket();
        }
}
