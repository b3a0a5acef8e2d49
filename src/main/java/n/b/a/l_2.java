package n.b.a;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.time.ZonedDateTime;

/**
 * The name the member-information model (globalmemberinformation) gives its date-time type (registered/updated
 * times of a profile, address or card): a date and time with its zone. Serializable, so that
 * Parcel.writeValue/readValue carry it; read from and written to JSON as ISO text ("2020-01-31T10:15:30+09:00").
 */
@JsonAdapter(l_2.Adapter.class)
public final class l_2 implements Serializable {
    public final ZonedDateTime dateTime;

    public l_2(ZonedDateTime dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof l_2 && dateTime.equals(((l_2) o).dateTime);
    }

    @Override
    public int hashCode() {
        return dateTime.hashCode();
    }

    @Override
    public String toString() {
        return dateTime.toString();
    }

    public static final class Adapter extends TypeAdapter<l_2> {
        @Override
        public void write(JsonWriter out, l_2 value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.toString());
            }
        }

        @Override
        public l_2 read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new l_2(ZonedDateTime.parse(in.nextString()));
        }
    }
}
