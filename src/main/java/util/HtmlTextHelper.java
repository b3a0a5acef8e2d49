package util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Text helpers of the screens: HTML texts (links in policy and terms texts), null-safe
 * comparisons and emptiness checks, and the display forms of amounts, card numbers, Edy numbers
 * and member ids.
 */
public final class HtmlTextHelper {

    private static final char MASK = '*';

    private HtmlTextHelper() {
    }

    /** HTML text (links, line breaks) as styled text; null gives empty text. */
    public static Spanned fromHtml(final String html) {
        final String source = html == null ? "" : html;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    public static Spanned toHtml(final String html) {
        return fromHtml(html);
    }

    public static Spanned formatText(final String html) {
        return fromHtml(html);
    }

    /** Null-safe equality of two texts (two nulls are equal). */
    public static boolean isEqual(final CharSequence a, final CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean matches(final CharSequence a, final CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equalsText(final CharSequence a, final CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(final CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** Trimmed text; null gives "". */
    public static String normalize(final String text) {
        return text == null ? "" : text.trim();
    }

    /** Member id as shown on the screens: trimmed, "" for none. */
    public static String formatRakutenId(final String rakutenId) {
        return normalize(rakutenId);
    }

    public static String toDisplayText(final String text) {
        return normalize(text);
    }

    /** Digits grouped by thousands ("12345" -> "12,345"); text that is no number is returned as it is. */
    public static String formatNumber(final String number) {
        if (number == null) {
            return "";
        }
        try {
            return NumberFormat.getNumberInstance(Locale.JAPAN).format(Long.parseLong(number.trim()));
        } catch (final NumberFormatException e) {
            return number;
        }
    }

    /** A 16-digit Edy number in blocks of four ("1234-5678-9012-3456"); other text is returned trimmed. */
    public static String format(final String number) {
        final String digits = normalize(number).replace("-", "").replace(" ", "");
        if (digits.length() != 16 || !TextUtils.isDigitsOnly(digits)) {
            return normalize(number);
        }
        return digits.substring(0, 4) + '-' + digits.substring(4, 8) + '-' + digits.substring(8, 12) + '-' + digits.substring(12);
    }

    /** A credit card shown by its last four digits: "****-****-****-1234". */
    public static String formatCardNumber(final Context context, final String last4Digits) {
        final String last4 = normalize(last4Digits);
        return "****-****-****-" + (last4.length() > 4 ? last4.substring(last4.length() - 4) : last4);
    }

    /** Every digit but the last four masked, separators kept ("1234-5678-9012-3456" -> "****-****-****-3456"). */
    public static String mask(final Context context, final String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        int digitsLeft = 0;
        for (int i = 0; i < cardNumber.length(); i++) {
            if (Character.isDigit(cardNumber.charAt(i))) {
                digitsLeft++;
            }
        }
        final StringBuilder sb = new StringBuilder(cardNumber.length());
        for (int i = 0; i < cardNumber.length(); i++) {
            final char c = cardNumber.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(digitsLeft > 4 ? MASK : c);
                digitsLeft--;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
