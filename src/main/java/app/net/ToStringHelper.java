package app.net;

/** Small helpers for toString() output. */
public final class ToStringHelper {
    private ToStringHelper() {
    }

    /**
     * Appends the text and the closing quote to a builder that already holds the opening quote,
     * and returns the whole quoted text.
     */
    public static String appendQuoted(StringBuilder builder, String text, char quote) {
        return builder.append(text).append(quote).toString();
    }
}
