package n.b.a;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDate;

/**
 * The name the member-information model (globalmemberinformation) gives its calendar-date type (a date of birth,
 * "dob"): a date without time. Serializable, so that Parcel.writeValue/readValue carry it; read from and written
 * to JSON as an ISO date ("1990-04-01").
 */
@JsonAdapter(e_2.Adapter.class)
public final class e_2 implements Serializable {
    public final LocalDate date;

    public e_2(LocalDate date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof e_2 && date.equals(((e_2) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return date.toString();
    }

    public static final class Adapter extends TypeAdapter<e_2> {
        @Override
        public void write(JsonWriter out, e_2 value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.toString());
            }
        }

        @Override
        public e_2 read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new e_2(LocalDate.parse(in.nextString()));
        }
    }
}
