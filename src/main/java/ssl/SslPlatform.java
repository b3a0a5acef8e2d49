/*
 * Contract for a TLS platform: report socket support and availability, set TLS extensions from a
 * hostname and protocol list, and then read the negotiated protocol.
 */
package ssl;

import okhttp3.Protocol;

import java.util.List;

import javax.net.ssl.SSLSocket;

public interface SslPlatform {

	// このプラットフォームが指定のソケットを扱えるかどうかを返します。
	boolean isSupportedSocket(SSLSocket sslSocket);

	// SSLSocketにTLS拡張を設定します。
	void configureTlsExtensions(SSLSocket sslSocket, String hostname,
			List<? extends Protocol> protocols);

	// SSLSocketの接続に選択されたプロトコルを返します。
	String getSelectedProtocol(SSLSocket sslSocket);

	// プラットフォームが使用可能かどうかを報告します。
	boolean isAvailable();
}
