package nfc.felica.io;

import java.io.IOException;

/**
 * Writes a value as one bare JSON value; the field name, if any, is already written.
 *
 * @param <T> the type written
 */
public interface ChainedValueWriter<T> {
    /**
     * @param context the {@link ChainedFieldContext} to write the value to
     */
    void encode(T value, Object context) throws IOException;
}
