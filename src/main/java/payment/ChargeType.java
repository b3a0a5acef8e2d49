/*
 * Maps the string codes "0", "1" and "2" to charge, auto charge and gift, with NONE as the
 * fallback.
 */
package payment;

import app.charge.AppUtils;

/**
 * チャージの種類
 */
public enum ChargeType {

    /**
     * チャージ
     */
    CHARGE("0"),

    /**
     * オートチャージ
     */
    AUTO_CHARGE("1"),

    /**
     * ギフト
     */
    GIFT("2"),

    /**
     * 該当なし
     */
    NONE("");

    ChargeType(String value) {
        this.value = value;
    }

    /**
     * Compares the code with each constant's value in declaration order, using a null-safe
     * equality; a code that matches none of them gives NONE.
     */
    public static ChargeType getEnum(String value) {
        for (ChargeType type : ChargeType.values()) {
            if (AppUtils.equalsNullSafe(value, type.getValue())) {
                return type;
            }
        }
        return NONE;
    }

    /**
     * 値を取得する。
     *
     * @return 値
     */
    public String getValue() {
        return value;
    }

    /**
     * 値
     */
    private final String value;
}
