/*
 * Shares one zero-length byte array; having no elements, it cannot be altered.
 */
package app.auth.request;

public final class ByteConstants {

    public static final byte[] EMPTY_BYTES = new byte[0];
}
