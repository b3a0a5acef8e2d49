/*
 * Ends the encoding of any value that reaches it by throwing EncodingException with the value's
 * canonical class name; in JsonObjectWriter it is reached only after null, numbers, arrays,
 * collections, maps, registered encoders and enums have all been ruled out.
 */
package app.json;

import nfc.felica.io.BlockWriter;
import nfc.felica.io.EncodingException;
import nfc.felica.io.FieldContext;

public final class FallbackObjectEncoder implements BlockWriter {

    public static final FallbackObjectEncoder INSTANCE = new FallbackObjectEncoder();

    @Override
    public final void encode(Object value, Object in) {
        FieldContext out = (FieldContext)in;
        JsonEncoderConfig.DateEncoder dateEncoder = JsonEncoderConfig.dateEncoder;

        // getCanonicalName() returns null for anonymous and local classes, so the message then
        // ends in null.
        throw new EncodingException("Couldn't find encoder for type " + value.getClass()
                .getCanonicalName());
    }
}
