package app.net.upload;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Client handed to the upload requests; also gives the hex digest the app stores in place of an
 * identifier (the signing certificate, the member id of a biometrics-enabled account).
 */
public class HttpClient {

    public HttpClient() {
    }

    /**
     * SHA-256 of the UTF-8 bytes of the value, as lowercase hex (64 characters).
     *
     * @param value value to hash
     * @return hex digest
     */
    public static String hash(final String value) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder(digest.length * 2);
            for (final byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
