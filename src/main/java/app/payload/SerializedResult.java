/*
 * Serializable result carrying an integer code, a string extras map, a byte array and a message,
 * with getters for the message and extras.
 */
package app.payload;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// File: SerializedResult.java
public final class SerializedResult implements Serializable {

    public final int code;
    public final Map<String, String> extras;
    public final byte[] data;
    public final String message;

    public final String getMessage() {
        return message;
    }

    public final Map<String, String> getExtras() {
        return extras;
    }

    /**
     * extras must be passed as a HashMap although the field is exposed as a Map; the map and array
     * are kept by reference.
     */
    public SerializedResult(String label, int code, HashMap extras, byte[] data, String message) {
        super();
        this.code = code;
        this.extras = extras;
        this.data = data;
        this.message = message;
    }
}
