package jp.belvevio.edyapp.android.logic.creditcard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The entries of the card-expiry spinners: each number from..to as two digits ("01".."12", "25".."39"). */
public final class ExpiryOptions {

    private ExpiryOptions() {
    }

    public static List<String> getOptions(int from, int to) {
        List<String> options = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            options.add(String.format(Locale.US, "%02d", i % 100));
        }
        return options;
    }
}
