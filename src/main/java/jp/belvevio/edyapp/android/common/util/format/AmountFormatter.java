package jp.belvevio.edyapp.android.common.util.format;

import java.text.NumberFormat;
import java.util.Locale;

/** Yen amounts as shown on screen: digits grouped by thousands ("12,000"). */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    public static String format(long amount) {
        return NumberFormat.getNumberInstance(Locale.JAPAN).format(amount);
    }
}
