package text;

/**
 * Joins strings end to end into one buffer of the given starting capacity. A null part is joined
 * as "null", the way StringBuilder appends it (the signature of a failed certificate lookup relies on it).
 */
public final class TextJoiner {

    private TextJoiner() {
    }

    public static String join(int capacity, String... parts) {
        StringBuilder builder = new StringBuilder(capacity);
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
