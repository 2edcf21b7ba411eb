/*
 * Decorates an SSLSocketFactory so every socket it creates goes through wrapSocket. SSL sockets
 * are wrapped in TlsSocket, whose constructor narrows protocols and cipher suites, and then get
 * the target host name set; sockets that are not SSLSocket are returned untouched. Cipher-suite
 * queries are answered by the delegate directly.
 */
package app.security;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 包装SSLSocketFactory，创建的SSLSocket会被包装为TlsSocket
 */
public final class TlsSocketFactory extends SSLSocketFactory {

    static {
        com.gamesec.StringDecoder.decode("");
        com.gamesec.StringDecoder.decode("");
        com.gamesec.StringDecoder.decode("");
        com.gamesec.StringDecoder.decode("");
        com.gamesec.StringDecoder.decode("");
        com.gamesec.StringDecoder.decode("");
    }

    public final SSLSocketFactory delegate;


    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    public final Socket wrapSocket(Socket socket, String host) {
        if (socket instanceof SSLSocket) {
            SSLSocketWrapper wrapped = new TlsSocket((SSLSocket) socket);
            // On API 17 and later the platform factory sets the host name and turns off session
            // tickets on the raw socket; otherwise a one-String method of the decoded name is
            // looked up on the wrapper's delegate and called with the host.
            if (delegate instanceof SSLCertificateSocketFactory && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ((SSLCertificateSocketFactory) delegate).setHostname(socket, host);
                ((SSLCertificateSocketFactory) delegate).setUseSessionTickets(socket, false);
            } else {
                try {
                    wrapped.delegate.getClass().getMethod(com.gamesec.StringDecoder.decode(""), String.class)
                            .invoke(wrapped.delegate, host);
                } catch (Exception e) {
                    // Any reflection failure, such as the method not existing on this socket
                    // class, aborts socket creation with an unchecked exception.
                    throw new IllegalStateException(com.gamesec.StringDecoder.decode(""), e);
                }
            }
            // The caller receives the TlsSocket wrapper, not the socket the delegate created.
            socket = wrapped;
        }
        return socket;
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return wrapSocket(delegate.createSocket(socket, host, port, autoClose), host);
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port), host);
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return wrapSocket(delegate.createSocket(host, port, localAddress, localPort), host);
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        // getHostName may perform a reverse DNS lookup when the InetAddress was built from a raw
        // address, which can block.
        return wrapSocket(delegate.createSocket(host, port), host.getHostName());
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return wrapSocket(delegate.createSocket(address, port, localAddress, localPort), address.getHostName());
    }
}
