package jp.co.valvilio.sdtd.pointcard.sdk;

import java.text.NumberFormat;
import java.util.Locale;

/** Point amounts as the point-card SDK shows them: grouped digits ("1,500"). */
final class PointsFormatter {
    private PointsFormatter() {
    }

    static String format(int points) {
        return NumberFormat.getIntegerInstance(Locale.JAPAN).format(points);
    }
}
