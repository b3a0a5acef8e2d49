package app.json2;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

/**
 * Wraps one non-null Number, String or Boolean; every constructor rejects null with
 * NullPointerException.
 */
final public class JsonPrimitive2 extends e3.n_2
{
    final public Serializable value;

    //region constructors
    public JsonPrimitive2(Number value) {
        this.value = Objects.requireNonNull(value);
    }

    public JsonPrimitive2(String value) {
        this.value = Objects.requireNonNull(value);
    }

    public JsonPrimitive2(Boolean value) {
        this.value = Objects.requireNonNull(value);
    }
    //endregion

    //region methods
    /**
     * If this primitive wraps a number, returns {@code TRUE} if and only if that number is an
     * {@link Integer}, {@link Long}, {@link Short}, {@link Byte}, or {@link BigInteger}.
     */
    public static boolean isIntegral(JsonPrimitive2 jp) {
        // A String holding digits is not a Number here, so it counts as non-integral.
        if (jp.value instanceof Number) {
            Number number = (Number) jp.value;
            return number instanceof BigInteger
                || number instanceof Long
                || number instanceof Integer
                || number instanceof Short
                || number instanceof Byte;
        }
        return false;
    }

    /**
     * A non-Boolean value goes through its string form: only "true", ignoring case, gives true, so
     * numbers always give false.
     */
    public boolean getAsBoolean() {
        return this.value instanceof Boolean
            ? (Boolean) this.value
            : Boolean.parseBoolean(this.getAsString());
    }

    public Number getAsNumber() {
        return this.value instanceof String
            ? new g3.r_2((String) this.value)
            : (Number) this.value;
    }

    public String getAsString() {
        return this.value instanceof Number
            ? this.getAsNumber().toString()
            : (this.value instanceof Boolean
                ? ((Boolean) this.value).toString()
                : (String) this.value);
    }

    //endregion

    //region methods - overrides
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so objects of any other class never compare equal.
        if (obj == null || obj.getClass() != JsonPrimitive2.class) {
            return false;
        }
        JsonPrimitive2 other = (JsonPrimitive2) obj;
        if (this.value == null) {
            return other.value == null;
        }
        // Integral types compare as long values, so Integer 1 equals Long 1.
        if (isIntegral(this) && isIntegral(other)) {
            return this.getAsNumber().longValue() == other.getAsNumber().longValue();
        }
        // Any other pair of numbers, e.g. Integer 1 and Double 1.0, compares as doubles.
        if (this.value instanceof Number && other.value instanceof Number) {
            double a = this.getAsNumber().doubleValue();
            // Java standard types other than double return true for two NaN. So, need
            // special handling for double.
            double b = other.getAsNumber().doubleValue();
            return a == b || (Double.isNaN(a) && Double.isNaN(b));
        }
        return this.value.equals(other.value);
    }

    @Override
    public int hashCode() {
        if (this.value == null) {
            return 31;
        }
        if (isIntegral(this)) {
            long value = Double.doubleToLongBits((double) this.getAsNumber().longValue());
            // Hashes as a double, so an integral and a floating value that compare equal hash alike.
            return (int) (value ^ (value >>> 32));
        }
        if (this.value instanceof Number) {
            double d = this.getAsNumber().doubleValue();
            long value = Double.doubleToLongBits(d == 0.0 ? 0.0 : d);
            return (int) (value ^ (value >>> 32));
        }
        return this.value.hashCode();
    }
    //endregion
}
