package app.charge;

/**
 * The name under which app.charge files (NotificationHelper, WebViewHelper) reach the null-safe
 * empty check without an import; it is {@link AppUtils#isEmpty(CharSequence)}.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /** True for null or a zero-length text. */
    public static boolean isEmpty(final CharSequence data) {
        return AppUtils.isEmpty(data);
    }
}
