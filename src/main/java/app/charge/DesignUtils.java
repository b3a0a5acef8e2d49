/*
 * Static string helpers for display and comparison: null-tolerant equality and emptiness checks,
 * upper-case hex dumps of byte arrays, grouping characters in fours, masking all but the first
 * four characters, prefixing a resource string, and building a user-agent line from the app
 * version and device build fields. The methods keep no state apart from the shared numberFormat
 * instance. formatWithSpaces and maskTail rely on isEmpty for their null and empty cases.
 */
package app.charge;

import android.content.Context;
import jp.belvevio.edyapp.R;
import android.os.Build;

import java.text.NumberFormat;
import java.util.Locale;

import jp.belvevio.edyapp.R;

/**
 * 文字列処理などの共通Util。
 */
public final class DesignUtils {

    /**
     * 数値フォーマット。
     */
    public static final NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * 文字列が nullable であることを加味し、文字列が等しいかどうかを判定します。
     *
     * @param str    文字列１
     * @param target 文字列２
     * @return 文字列１と文字列２が等しい場合は true 、そうでない場合は false 。<br>
     * 文字列１と文字列２が nullable であることは考慮し、双方が null であることは等しいものと判断するが {@link String#equals(Object)}
     * のSpecと同様、null はどのような文字列とも等しくないと判定する。
     */
    public static boolean equalsNullSafe(final String str, final String target) {
        final boolean result;
        // Two nulls count as equal, while a null against any non-null string is unequal.
        if (str == null) {
            // equals の Spec に従い、 null はどのような文字列よりも等しくない。
            result = target == null;
        } else {
            result = str.equals(target);
        }
        return result;
    }

    /**
     * True for null as well as for a zero-length string; a string of only spaces is not empty.
     */
    public static boolean isEmpty(final String data) {
        return data == null || data.length() == 0;
    }

    public static String toHex(final byte[] data) {
        final StringBuilder sb = new StringBuilder(data.length * 4);
        for (byte ite : data) {
            // Each byte becomes exactly two upper-case hex digits, so {0x0A, (byte) 0xFF} gives
            // "0AFF"; %02X prints a negative byte in its unsigned two-digit form.
            final String fmt = String.format(Locale.getDefault(), "%02X", ite);
            sb.append(fmt);
        }
        return sb.toString();
    }

    /**
     * 表組みされていないクレジット番号 / edyNo を4文字ごとにスペースを入れた形式に変換するメソッド。<br>
     * 数値検証は行わないので、ロジックエラー時の取扱に注意。
     *
     * @param numString 変換する文字列
     * @return 表組みされた文字列
     */
    public static String formatWithSpaces(final String numString) {
        // null and "" come back unchanged, so the result can be null.
        if (isEmpty(numString)) {
            return numString;
        }

        final char[] edyChars = numString.toCharArray();
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < edyChars.length; i++) {
            // No space goes before the first group; from index 4 on, a space precedes every index
            // divisible by 4, so "1234567890" becomes "1234 5678 90".
            if (i / 4 != 0) { // 最初のスペースの前は飛ばす
                if (i % 4 == 0) {
                    buffer.append(' ');
                }
            }
            buffer.append(edyChars[i]);
        }
        return buffer.toString();
    }

    /**
     * {@link R.string#alert_message_head} と 引数に渡された文字列を連結します。
     *
     * @param ctx  ｺﾝﾃｷｽﾄ
     * @param data 連結する文字列
     * @return リソース文字列と data を連結した文字列
     */
    public static String prefixWithResString(final Context ctx, final String data) {
        return new StringBuffer(30).append(ctx.getString(R.string.alert_message_head)).append(data).toString();
    }

    /**
     * 先頭4文字を残し、以降を16文字の * に置き換えるメソッド。
     *
     * @param targetString マスク対象の文字列
     * @return マスクされた文字列
     */
    public static String maskTail(final String targetString) {
        if (isEmpty(targetString)) {
            return "";
        }

        final String result;
        // Strings of one to four characters are returned unmasked.
        if (targetString.length() <= 4) {
            result = targetString; // 4文字以下の場合スキップ
        } else {
            String masks = "";
            // The loop always appends sixteen asterisks whatever the input length, so "123456789"
            // becomes "1234" followed by 16 '*'.
            for (int i = 4; i < 20; i++) {
                masks += "*";
            }
            result = targetString.substring(0, 4) + masks;
        }
        return result;
    }

    /**
     * condition picks between two templates. Both take the version name, OS release, model and
     * build ID in that order, and they are formatted with a fixed Japanese locale rather than the
     * device locale.
     */
    public static String userAgent(final Context ctx, final boolean condition) {
        return String.format(
                Locale.JAPAN,
                condition ? "Grampus4NFC/%s (Android NFC Application; Android %s; %s Build/%s)"
                        : "Grampus/%s (Android Edy Application; Android %s; %s Build/%s)",
                AppVersions.getAppVersionName(ctx),
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.ID);
    }

}
