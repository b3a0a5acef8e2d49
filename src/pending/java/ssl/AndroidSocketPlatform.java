/*
 * Passes the given socket class to the base platform; the default flags are zero.
 */
package ssl;

public final class AndroidSocketPlatform extends BaseSocketPlatform {

	public static final int DEFAULT_FLAGS;

	static {
		DEFAULT_FLAGS = 0;
	}

	public AndroidSocketPlatform(Class openSslSocketClass) {
		super(openSslSocketClass);
	}
}
