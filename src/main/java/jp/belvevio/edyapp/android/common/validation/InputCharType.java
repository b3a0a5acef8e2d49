package jp.belvevio.edyapp.android.common.validation;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The characters an input field lets through as they are typed. */
public enum InputCharType {
    /** Half-width letters and digits; with symbols, every half-width printable character. */
    ALPHABET;

    /** Adds this kind's filter to the field's filters; symbols says whether half-width symbols may be typed. */
    public void applyFilter(EditText editText, final boolean symbols) {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                boolean alnum = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
                if (alnum || (symbols && c >= 0x21 && c <= 0x7E)) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        };
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(editText.getFilters()));
        filters.add(filter);
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }
}
