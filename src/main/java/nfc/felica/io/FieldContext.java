package nfc.felica.io;

import java.io.IOException;

/**
 * Where a {@link BlockWriter} adds the named fields of the object it writes. Each call returns the
 * context so calls can be chained.
 */
public interface FieldContext {
    FieldContext addInt(int value, String name) throws IOException;

    FieldContext addLong(long value, String name) throws IOException;

    FieldContext addFlag(String name, boolean value) throws IOException;

    /**
     * Writes the value under the name with whatever encoder its type has.
     */
    FieldContext addObject(Object value, String name) throws IOException;
}
