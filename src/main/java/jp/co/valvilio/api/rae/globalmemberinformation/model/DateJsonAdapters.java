package jp.co.valvilio.api.rae.globalmemberinformation.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

/**
 * JSON form of the member-information model's dates, named on its fields with @JsonAdapter: a date of birth as an
 * ISO date ("1990-04-01"), registered/updated times as ISO text with the zone ("2020-01-31T10:15:30+09:00").
 */
final class DateJsonAdapters {
    private DateJsonAdapters() {
    }

    /** A value written as its ISO text (toString) and read back with the type's parse. */
    abstract static class IsoTextAdapter<T> extends TypeAdapter<T> {
        abstract T parse(String text);

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.toString());
            }
        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return parse(in.nextString());
        }
    }

    static final class LocalDateAdapter extends IsoTextAdapter<LocalDate> {
        @Override
        LocalDate parse(String text) {
            return LocalDate.parse(text);
        }
    }

    static final class ZonedDateTimeAdapter extends IsoTextAdapter<ZonedDateTime> {
        @Override
        ZonedDateTime parse(String text) {
            return ZonedDateTime.parse(text);
        }
    }
}
