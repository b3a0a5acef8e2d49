package nfc.felica.io;

import java.io.IOException;

/**
 * Writes a value as the named fields of one JSON object; the caller opens and closes the object.
 *
 * @param <T> the type written
 */
public interface BlockWriter<T> {
    /**
     * @param context the {@link FieldContext} to add the fields to
     */
    void encode(T value, Object context) throws IOException;
}
