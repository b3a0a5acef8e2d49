/*
 * Formats an int with thousands grouping, using one DecimalFormat per thread.
 */
package app.format;

import java.text.DecimalFormat;

public final class NumberFormatter {
    public static final ThreadLocal DECIMAL_FORMAT = new ThreadLocal(){
        @Override
        public final Object initialValue(){
            return new DecimalFormat("##,###");
        }

    };

    public static String formatNumber(int i) {
        DecimalFormat decimalformat = (DecimalFormat)DECIMAL_FORMAT.get();
        // The pattern is reset on each call; 1234567 gives 1,234,567 where the default locale
        // groups with commas.
        decimalformat.applyPattern("###,###");
        return decimalformat.format(i);
    }
}
