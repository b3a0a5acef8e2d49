/*
 * Streams values as JSON through android.util.JsonWriter, choosing a form per runtime type: null,
 * numbers, arrays, collections, String-keyed maps, registered object or value encoders, enum
 * names, and otherwise the fallback encoder. writeField writes a name and then hands the value to
 * writeValue, which recurses into elements and map entries. Registered encoders receive this
 * writer and call back into it: object encoders through the named add* methods inside an object
 * begun for them, value encoders through addString or addBooleanFlag for one bare value. Each add*
 * call passes through ensureOpen before writing.
 */
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nfc.felica.io.BlockWriter;
import nfc.felica.io.ChainedFieldContext;
import nfc.felica.io.ChainedValueWriter;
import nfc.felica.io.EncodingException;
import nfc.felica.io.FieldContext;

public final class JsonObjectWriter implements FieldContext, ChainedFieldContext {
    /**
     * Created over the given Writer and not flushed or closed in this class, so the caller
     * finishes the Writer.
     */
    public final JsonWriter jsonWriter;
    public final Map<Class<?>, BlockWriter<?>> objectEncoders;
    public final Map<Class<?>, ChainedValueWriter<?>> valueEncoders;
    public final BlockWriter<Object> fallbackEncoder;
    /**
     * When true, writeField drops a null field entirely, name included; when false it writes the
     * name followed by null.
     */
    public final boolean ignoreNullValues;
    /**
     * Set to true in the constructor; ensureOpen throws IllegalStateException whenever it is
     * false.
     */
    public final boolean isActive;

    public JsonObjectWriter(
            Writer writer,
            HashMap objectEncoders,
            HashMap valueEncoders,
            FallbackObjectEncoder fallbackEncoder,
            boolean ignoreNullValues) {
        this.isActive = true;

        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final JsonObjectWriter addInt(int value, String name) throws IOException {
        this.ensureOpen();
        this.jsonWriter.name(name);
        this.ensureOpen();
        this.jsonWriter.value((long)value);

        return this;
    }

    @Override
    public final JsonObjectWriter addObject(Object value, String name) throws IOException {
        this.writeField(value, name);
        return this;
    }

    @Override
    public final JsonObjectWriter addLong(long value, String name) throws IOException {
        this.ensureOpen();
        this.jsonWriter.name(name);
        this.ensureOpen();
        this.jsonWriter.value(value);

        return this;
    }

    @Override
    public final JsonObjectWriter addFlag(String name, boolean value) throws IOException {
        this.ensureOpen();
        this.jsonWriter.name(name);
        this.ensureOpen();
        this.jsonWriter.value(value);

        return this;
    }

    @Override
    public final JsonObjectWriter addString(String value) throws IOException {
        this.ensureOpen();
        this.jsonWriter.value(value);
        return this;
    }

    @Override
    public final JsonObjectWriter addBooleanFlag(boolean value) throws IOException {
        this.ensureOpen();
        this.jsonWriter.value(value);
        return this;
    }

    /**
     * Null and Number are checked before arrays and encoder lookups, so registered encoders never
     * receive null or a Number; JsonWriter rejects a NaN or infinite Number unless it is lenient.
     */
    public final void writeValue(Object value) throws IOException {
        JsonWriter writer = this.jsonWriter;
        if (value == null) {
            writer.nullValue();
        } else if (value instanceof Number) {
            writer.value((Number)value);
        } else {
            if (value.getClass().isArray()) {
                // byte[] becomes one Base64 string instead of a numeric array; for example the
                // bytes 1, 2, 3 are written as "AQID".
                if (value instanceof byte[]) {
                    byte[] bytes = (byte[])value;
                    String bytesString = Base64.encodeToString(bytes, 2);

                    this.ensureOpen();
                    writer.value(bytesString);
                    return;
                }

                writer.beginArray();
                int i;
                // Only int[], long[], double[] and boolean[] get their own loops; any other
                // primitive array such as short[] or char[] reaches the Object[] cast below and
                // throws ClassCastException.
                if (value instanceof int[]) {
                    int[] ints = (int[])value;
                    i = 0;

                    for(int length = ints.length; i < length; ++i) {
                        int item = ints[i];
                        writer.value((long)item);
                    }
                } else if (value instanceof long[]) {
                    long[] longs = (long[])value;
                    i = 0;

                    for(int length = longs.length; i < length; ++i) {
                        long item = longs[i];
                        this.ensureOpen();
                        writer.value(item);
                    }
                } else if (value instanceof double[]) {
                    double[] doubles = (double[])value;
                    i = 0;

                    for(int length = doubles.length; i < length; ++i) {
                        double item = doubles[i];
                        // JsonWriter rejects NaN and infinite doubles unless lenient, so such an
                        // element throws IllegalArgumentException.
                        writer.value(item);
                    }
                } else if (value instanceof boolean[]) {
                    boolean[] flags = (boolean[])value;
                    i = 0;

                    for(int length = flags.length; i < length; ++i) {
                        boolean item = flags[i];
                        writer.value(item);
                    }
                } else if (value instanceof Number[]) {
                    // Number[] elements go back through writeValue, so a null element is written
                    // as JSON null.
                    Number[] numbers = (Number[])value;
                    i = 0;

                    for(int length = numbers.length; i < length; ++i) {
                        Number item = numbers[i];
                        this.writeValue(item);
                    }
                } else {
                    // Object arrays recurse per element, so nested arrays, maps and encoded
                    // objects can appear inside the JSON array.
                    Object[] objects = (Object[])value;
                    i = 0;

                    for(int length = objects.length; i < length; ++i) {
                        Object item = objects[i];
                        this.writeValue(item);
                    }
                }

                writer.endArray();
            } else if (value instanceof Collection) {
                Iterable collection = (Iterable)value;
                writer.beginArray();

                Object item;
                // The update clause writes each item after next() returns it, so items come out in
                // the iterator's order.
                for(Iterator iterator = collection.iterator(); iterator.hasNext(); this.writeValue(item)) {
                    item = iterator.next();
                }

                writer.endArray();
            } else if (value instanceof Map) {
                // Entries go through writeField, so with ignoreNullValues an entry whose value is
                // null is left out of the object.
                Map map = (Map)value;
                writer.beginObject();
                Iterator iterator = map.entrySet().iterator();

                Map.Entry entry;
                Object key;
                while(iterator.hasNext()) {
                    entry = (Map.Entry)iterator.next();

                    key = entry.getKey();

                    try {
                        // A null key passes this cast and is handed to JsonWriter.name, which
                        // rejects null; only non-null keys of another type reach the catch.
                        String name = (String)key;
                        this.writeField(entry.getValue(), name);
                    } catch (ClassCastException e) {
                        throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), (Throwable)e);
                    }
                }

                writer.endObject();
            } else {
                Class objectType = value.getClass();
                // Lookup uses the exact runtime class, so a subclass of a registered type does not
                // match, and object encoders are consulted before value encoders.
                BlockWriter objectEncoder = this.objectEncoders.get(objectType);
                if (objectEncoder != null) {
                    // The encoder writes named fields through this writer's add* methods between
                    // the beginObject and endObject done here.
                    writer.beginObject();
                    objectEncoder.encode(value, this);
                    writer.endObject();
                } else {
                    Class valueType = value.getClass();
                    ChainedValueWriter valueEncoder = this.valueEncoders.get(valueType);
                    if (valueEncoder != null) {
                        // A value encoder writes exactly one bare value itself, with no object
                        // wrapper around it.
                        valueEncoder.encode(value, this);
                    } else if (value instanceof Enum) {
                        // Enums are written by name(), not toString(); constants with their own
                        // class body still match because instanceof Enum holds for their subclass.
                        String enumName = ((Enum)value).name();
                        this.ensureOpen();
                        writer.value(enumName);
                    } else {
                        writer.beginObject();
                        // The fallback encoder throws, so reaching this branch ends the encoding
                        // with an EncodingException.
                        this.fallbackEncoder.encode(value, this);
                        writer.endObject();
                    }
                }
            }
        }
    }

    /**
     * Writes a name and its value as one field; the name is written only when a value follows it,
     * so skipping a null never leaves a name without a value.
     */
    public final void writeField(Object value, String name) throws IOException {
        if (this.ignoreNullValues) {
            if (value != null) {
                this.ensureOpen();
                JsonWriter writer = this.jsonWriter;
                writer.name(name);
                this.writeValue(value);
            }
        } else {
            this.ensureOpen();
            JsonWriter writer = this.jsonWriter;
            writer.name(name);
            if (value == null) {
                writer.nullValue();
            } else {
                this.writeValue(value);
            }
        }
    }

    /**
     * Guards every write; the check depends only on isActive.
     */
    public final void ensureOpen() throws IOException {
        if (!this.isActive) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

}
