/*
 * Writes a Boolean as a bare JSON true or false through addBooleanFlag, adding no field name, so
 * the caller must already have written the name or be inside an array.
 */
package app.json;

import java.io.IOException;

import nfc.felica.io.ChainedFieldContext;
import nfc.felica.io.ChainedValueWriter;

public final class BooleanEncoder implements ChainedValueWriter {

    public static final BooleanEncoder INSTANCE = new BooleanEncoder();

    @Override
    public final void encode(Object value, Object in) throws IOException {
        // JsonObjectWriter writes null itself before any encoder lookup, so through it this cast
        // and the unboxing below only see non-null values.
        Boolean flag = (Boolean)value;
        ChainedFieldContext out = (ChainedFieldContext)in;
        JsonEncoderConfig.DateEncoder dateEncoder = JsonEncoderConfig.dateEncoder;
        out.addBooleanFlag(flag);
    }
}
