package ssl;

import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

/**
 * Enables SSL session tickets using the Android-specific API.
 */
public final class SslSessionTickets {

	public static void enableSessionTickets(SSLSocket sslSocket) {
		// SSLSockets needs API 29 and throws IllegalArgumentException for unsupported sockets.
		SSLSockets.setUseSessionTickets(sslSocket, true);
	}
}
