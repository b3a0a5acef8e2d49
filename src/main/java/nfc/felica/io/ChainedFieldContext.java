package nfc.felica.io;

import java.io.IOException;

/**
 * Where a {@link ChainedValueWriter} writes its single bare value.
 */
public interface ChainedFieldContext {
    ChainedFieldContext addString(String value) throws IOException;

    ChainedFieldContext addBooleanFlag(boolean value) throws IOException;
}
