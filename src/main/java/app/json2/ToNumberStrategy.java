package app.json2;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Implementations decide how a Number is read from the reader.
 */
public interface ToNumberStrategy {

    /**
     * Reads a {@code Number} from the JSON.
     *
     * @param in the JSON reader to read from.
     * @return the read {@code Number}.
     *
     * @throws IOException if reading the value fails.
     */
    Number readNumber(JsonReader in) throws IOException;
}
