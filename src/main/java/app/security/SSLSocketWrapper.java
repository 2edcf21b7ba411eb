/*
 * An abstract SSLSocket that forwards each overridden socket and TLS call to the SSLSocket it
 * holds, so all connection state, streams and session data live in that delegate. Every forwarder
 * is final, so a subclass cannot change how these calls behave. setEnabledProtocols, which
 * SSLSocket declares abstract, is not implemented here, which keeps the class abstract and leaves
 * that method to subclasses. The wrapper's own inherited socket comes from the implicit super()
 * call, is never bound or connected by these methods, and only supplies the monitor that the
 * synchronized forwarders lock.
 */
package app.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public abstract class SSLSocketWrapper extends SSLSocket {

    /**
     * Set once in the constructor. Each forwarded call reads it, so a null value only fails at the
     * first call, with a NullPointerException.
     */
    public final SSLSocket delegate;

    public SSLSocketWrapper(SSLSocket delegate) {
        this.delegate = delegate;
    }

    /**
     * Listeners are registered on the delegate, so the events they receive name the delegate as
     * their socket, not this wrapper.
     */
    public final void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        delegate.addHandshakeCompletedListener(listener);
    }

    /**
     * Binding and connecting act on the delegate's socket, so the wrapper's own local and remote
     * addresses are never set.
     */
    public final void bind(SocketAddress localAddr) throws IOException {
        delegate.bind(localAddr);
    }

    /**
     * Closing the wrapper closes the delegate. The lock taken is the wrapper's monitor, separate
     * from any locking inside the delegate.
     */
    public final synchronized void close() throws IOException {
        delegate.close();
    }

    public final void connect(SocketAddress remoteAddr) throws IOException {
        delegate.connect(remoteAddr);
    }

    public final void connect(SocketAddress remoteAddr, int timeout) throws IOException {
        delegate.connect(remoteAddr, timeout);
    }

    /**
     * Equality is decided by the delegate's equals with o as its argument, not by the wrapper's
     * identity. Comparing the wrapper with its own delegate therefore gives the delegate's
     * self-comparison result.
     */
    public final boolean equals(Object o) {
        return delegate.equals(o);
    }

    public final SocketChannel getChannel() {
        return delegate.getChannel();
    }

    public final boolean getEnableSessionCreation() {
        return delegate.getEnableSessionCreation();
    }

    public final String[] getEnabledCipherSuites() {
        return delegate.getEnabledCipherSuites();
    }

    /**
     * Only the getter is forwarded here. Changing the enabled protocols goes through the
     * subclass's setEnabledProtocols.
     */
    public final String[] getEnabledProtocols() {
        return delegate.getEnabledProtocols();
    }

    public final InetAddress getInetAddress() {
        return delegate.getInetAddress();
    }

    /**
     * The data streams come straight from the delegate. Because this method and getOutputStream
     * are final, a subclass cannot interpose its own streams through them.
     */
    public final InputStream getInputStream() throws IOException {
        return delegate.getInputStream();
    }

    public final boolean getKeepAlive() throws SocketException {
        return delegate.getKeepAlive();
    }

    public final InetAddress getLocalAddress() {
        return delegate.getLocalAddress();
    }

    public final int getLocalPort() {
        return delegate.getLocalPort();
    }

    public final SocketAddress getLocalSocketAddress() {
        return delegate.getLocalSocketAddress();
    }

    public final boolean getNeedClientAuth() {
        return delegate.getNeedClientAuth();
    }

    public final boolean getOOBInline() throws SocketException {
        return delegate.getOOBInline();
    }

    public final OutputStream getOutputStream() throws IOException {
        return delegate.getOutputStream();
    }

    public final int getPort() {
        return delegate.getPort();
    }

    /**
     * This getter, getSendBufferSize and getSoTimeout, and their setters, lock the wrapper's
     * monitor before forwarding.
     */
    public final synchronized int getReceiveBufferSize() throws SocketException {
        return delegate.getReceiveBufferSize();
    }

    public final SocketAddress getRemoteSocketAddress() {
        return delegate.getRemoteSocketAddress();
    }

    public final boolean getReuseAddress() throws SocketException {
        return delegate.getReuseAddress();
    }

    public final synchronized int getSendBufferSize() throws SocketException {
        return delegate.getSendBufferSize();
    }

    /**
     * The session is the delegate's, so its peer, cipher suite and protocol reflect the delegate's
     * handshake.
     */
    public final SSLSession getSession() {
        return delegate.getSession();
    }

    public final int getSoLinger() throws SocketException {
        return delegate.getSoLinger();
    }

    public final synchronized int getSoTimeout() throws SocketException {
        return delegate.getSoTimeout();
    }

    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public final String[] getSupportedProtocols() {
        return delegate.getSupportedProtocols();
    }

    public final boolean getTcpNoDelay() throws SocketException {
        return delegate.getTcpNoDelay();
    }

    public final int getTrafficClass() throws SocketException {
        return delegate.getTrafficClass();
    }

    public final boolean getUseClientMode() {
        return delegate.getUseClientMode();
    }

    public final boolean getWantClientAuth() {
        return delegate.getWantClientAuth();
    }

    public final boolean isBound() {
        return delegate.isBound();
    }

    public final boolean isClosed() {
        return delegate.isClosed();
    }

    public final boolean isConnected() {
        return delegate.isConnected();
    }

    public final boolean isInputShutdown() {
        return delegate.isInputShutdown();
    }

    public final boolean isOutputShutdown() {
        return delegate.isOutputShutdown();
    }

    public final void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        delegate.removeHandshakeCompletedListener(listener);
    }

    public final void sendUrgentData(int value) throws IOException {
        delegate.sendUrgentData(value);
    }

    public final void setEnableSessionCreation(boolean flag) {
        delegate.setEnableSessionCreation(flag);
    }

    /**
     * Changes the suites the delegate offers. getEnabledCipherSuites reads them back from the
     * delegate.
     */
    public final void setEnabledCipherSuites(String[] suites) {
        delegate.setEnabledCipherSuites(suites);
    }

    public final void setKeepAlive(boolean keepAlive) throws SocketException {
        delegate.setKeepAlive(keepAlive);
    }

    public final void setNeedClientAuth(boolean need) {
        delegate.setNeedClientAuth(need);
    }

    public final void setOOBInline(boolean oobinline) throws SocketException {
        delegate.setOOBInline(oobinline);
    }

    public final void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        delegate.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    public final synchronized void setReceiveBufferSize(int size) throws SocketException {
        delegate.setReceiveBufferSize(size);
    }

    public final void setReuseAddress(boolean reuse) throws SocketException {
        delegate.setReuseAddress(reuse);
    }

    public final synchronized void setSendBufferSize(int size) throws SocketException {
        delegate.setSendBufferSize(size);
    }

    public final void setSoLinger(boolean on, int timeout) throws SocketException {
        delegate.setSoLinger(on, timeout);
    }

    public final synchronized void setSoTimeout(int timeout) throws SocketException {
        delegate.setSoTimeout(timeout);
    }

    public final void setTcpNoDelay(boolean on) throws SocketException {
        delegate.setTcpNoDelay(on);
    }

    public final void setTrafficClass(int value) throws SocketException {
        delegate.setTrafficClass(value);
    }

    /**
     * Client or server mode is applied to the delegate and must be set before its handshake
     * starts.
     */
    public final void setUseClientMode(boolean mode) {
        delegate.setUseClientMode(mode);
    }

    public final void setWantClientAuth(boolean want) {
        delegate.setWantClientAuth(want);
    }

    public final void shutdownInput() throws IOException {
        delegate.shutdownInput();
    }

    public final void shutdownOutput() throws IOException {
        delegate.shutdownOutput();
    }

    /**
     * The handshake runs on the delegate, so listeners added through addHandshakeCompletedListener
     * are the ones notified.
     */
    public final void startHandshake() throws IOException {
        delegate.startHandshake();
    }

    /**
     * Reports the delegate's description, so logs show the underlying socket's state.
     */
    public final String toString() {
        return delegate.toString();
    }

}
