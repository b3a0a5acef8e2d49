package jp.belvevio.edyapp.android.common.util;

import app.charge.DesignUtils;

/**
 * Small string helpers shared by screens and stores (joining, null-safe compare, masking).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the parts in order; a null part adds nothing. For example ("abc", ".lck") gives
     * "abc.lck".
     */
    public static String concat(final Object... parts) {
        final StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (final Object part : parts) {
                if (part != null) {
                    sb.append(part);
                }
            }
        }
        return sb.toString();
    }

    /** @return true when both are null or both are equal */
    public static boolean equalsNullSafe(final String str, final String target) {
        return DesignUtils.equalsNullSafe(str, target);
    }

    /** @return true for null or "" */
    public static boolean isEmpty(final CharSequence data) {
        return data == null || data.length() == 0;
    }

    /**
     * Keeps the last {@code visible} characters and replaces every one before them with '*':
     * ("1234567", 4) gives "***4567". A value no longer than {@code visible} is returned as is,
     * null gives "".
     */
    public static String maskLast(final String value, final int visible) {
        if (value == null) {
            return "";
        }
        final int keep = Math.max(0, visible);
        if (value.length() <= keep) {
            return value;
        }
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length() - keep; i++) {
            sb.append('*');
        }
        sb.append(value, value.length() - keep, value.length());
        return sb.toString();
    }
}
