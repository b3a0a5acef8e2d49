/*
 * An SSLSocketFactory built on a TLS SSLContext that trusts only the X509TrustManager passed in.
 * Each createSocket overload hands the call to the context's own factory and then passes the new
 * socket to setTlsProtocols, which limits its enabled protocols to TLSv1.1 and TLSv1.2. The
 * cipher-suite queries are forwarded unchanged, so only the protocol set differs from the wrapped
 * factory.
 */
package network.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class TlsSocketFactory extends SSLSocketFactory {

    public final SSLSocketFactory delegate;

    public TlsSocketFactory(X509TrustManager trustManager) {
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLS");
            // No key managers are given, so the client presents no certificate; a null
            // SecureRandom lets the context use its default source.
            context.init(null, new TrustManager[]{trustManager}, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Both checked exceptions are wrapped in an unchecked one, so the constructor declares
            // none and fails when the object is created.
            throw new RuntimeException("This is unexpected case!", e);
        }
        delegate = context.getSocketFactory();
    }

    /**
     * Sets {@link SSLSocket#setEnabledProtocols(String[])}.
     *
     * @param socket SSL socket.
     */
    public static void setTlsProtocols(Socket socket) {
        // A null socket is ignored rather than causing a NullPointerException.
        if (socket == null) return;

        // A plain Socket that is not an SSLSocket is left with its settings unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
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
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This layers TLS over the existing socket s; autoClose decides whether closing the TLS
        // socket also closes s.
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        setTlsProtocols(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port);
        setTlsProtocols(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        setTlsProtocols(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        setTlsProtocols(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        setTlsProtocols(socket);
        return socket;
    }
}
