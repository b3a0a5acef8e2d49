package jp.belvevio.edyapp.android.common.util;

/** Small null-safe string helpers. */
public final class StringUtil {

    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /** True when both are null or both hold the same text. */
    public static boolean isEqual(String a, String b) {
        return equalsNullSafe(a, b);
    }

    /** True when both are null or both hold the same text. */
    public static boolean equalsNullSafe(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /** The two values joined as text (null is written as "null", as string concatenation does). */
    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    /**
     * The value with all but its last {@code visible} characters replaced by '*'; null stays null,
     * a value no longer than {@code visible} is returned as is.
     */
    public static String maskLast(String value, int visible) {
        if (value == null || value.length() <= visible) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        int masked = value.length() - visible;
        for (int i = 0; i < masked; i++) {
            sb.append('*');
        }
        sb.append(value, masked, value.length());
        return sb.toString();
    }
}
