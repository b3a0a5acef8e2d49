package jp.belvevio.edyapp.android.logic.creditcard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The entries of the card expiry spinners: two digits each ("01".."12" for months, "25".."39" for
 * years).
 */
public final class ExpiryOptions {

    private ExpiryOptions() {
    }

    /** Every value from first to last (inclusive) as two digits. */
    public static List<String> getOptions(int first, int last) {
        List<String> options = new ArrayList<>();
        for (int value = first; value <= last; value++) {
            options.add(String.format(Locale.US, "%02d", value % 100));
        }
        return options;
    }
}
