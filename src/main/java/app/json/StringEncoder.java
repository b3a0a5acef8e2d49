/*
 * Writes a String as a bare JSON string through addString; JsonObjectWriter handles null before
 * the lookup, so from there this encoder only sees non-null strings.
 */
package app.json;

import java.io.IOException;

import nfc.felica.io.ChainedFieldContext;
import nfc.felica.io.ChainedValueWriter;

public final class StringEncoder implements ChainedValueWriter {

    public static final StringEncoder INSTANCE = new StringEncoder();

    @Override
    public final void encode( Object value, Object in) throws IOException {
        String string = (String)value;
        ChainedFieldContext out = (ChainedFieldContext)in;
        JsonEncoderConfig.DateEncoder dateEncoder = JsonEncoderConfig.dateEncoder;
        out.addString(string);
    }
}
