/*
 * Holds the two encoder tables and the null setting that match JsonObjectWriter's constructor
 * arguments: objectEncoders for types written as JSON objects and valueEncoders for types written
 * as one bare value. The constructor preloads value encoders for String, Boolean and Date, and
 * registerEncoder puts a class in the object table while dropping it from the value table.
 */
package app.json;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import nfc.felica.io.BlockWriter;
import nfc.felica.io.ChainedFieldContext;
import nfc.felica.io.ChainedValueWriter;

public final class JsonEncoderConfig {
    public final HashMap objectEncoders = new HashMap();
    public final HashMap valueEncoders = new HashMap();
    public final FallbackObjectEncoder fallbackEncoder;
    public boolean ignoreNullValues;

    public static final DateEncoder dateEncoder = new DateEncoder();

    public JsonEncoderConfig() {
        this.fallbackEncoder = FallbackObjectEncoder.INSTANCE;
        this.ignoreNullValues = false;

        // String
        this.valueEncoders.put(String.class, StringEncoder.INSTANCE);
        this.objectEncoders.remove(String.class);

        // Boolean
        this.valueEncoders.put(Boolean.class, BooleanEncoder.INSTANCE);
        this.objectEncoders.remove(Boolean.class);

        // Date
        this.valueEncoders.put(Date.class, dateEncoder);
        this.objectEncoders.remove(Date.class);
    }

    /**
     * Removing the class from valueEncoders keeps it in one table; lookups in JsonObjectWriter use
     * the exact runtime class, so registering Date would not cover a subclass such as
     * java.sql.Timestamp.
     */
    public final void registerEncoder(Class clazz, BlockWriter encoder) {
        this.objectEncoders.put(clazz, encoder);
        this.valueEncoders.remove(clazz);
    }

    public static final class DateEncoder implements ChainedValueWriter {

        /**
         * The pattern prints a literal Z, so the static block fixes the zone to UTC, and Locale.US
         * keeps the digits ASCII; for example the epoch instant formats as
         * 1970-01-01T00:00:00.000Z.
         */
        public static final SimpleDateFormat isoFormat;

        @Override
        public final void encode(Object value, Object in) throws IOException {
            Date date = (Date)value;
            ChainedFieldContext out = (ChainedFieldContext)in;
            out.addString(isoFormat.format(date));
        }

        static {
            (isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US))
                    .setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }
}
