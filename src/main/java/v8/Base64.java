/*
 * Holds the standard Base64 alphabet as a byte array, built once in the static initializer by
 * UTF-8 encoding the 64-character string through okio's ByteString.
 */
package v8;

import okio.ByteString;

public final class Base64 {

    public static final byte[] STANDARD_ALPHABET;

    static {
        ByteString empty = ByteString.EMPTY;
        String standard = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        ByteString standardBytes = ByteString.Companion.encodeUtf8(standard);
        STANDARD_ALPHABET = standardBytes.toByteArray();

        String urlSafe = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        ByteString.Companion.encodeUtf8(urlSafe);
    }

}
