/*
 * Keeps one SimpleDateFormat per thread, starting as yyyyMMdd in the default locale, and hands it
 * out with a new pattern applied.
 */
package app.format;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormatter {
    public static final ThreadLocal DATE_FORMAT = new ThreadLocal() {
        @Override
        public final Object initialValue(){
            return new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        }

    };

    public static SimpleDateFormat getFormat(String pattern) {
        SimpleDateFormat format = (SimpleDateFormat)DATE_FORMAT.get();
        // The instance is shared per thread, so this also changes the pattern of formats returned
        // earlier on the same thread.
        format.applyPattern(pattern);
        return format;
    }
}
