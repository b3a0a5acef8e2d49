/*
 * Two card states that Gson reads and writes as the strings "0" and "1"; valueOf(int) maps a raw
 * number back by scanning values() in order.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import com.google.gson.annotations.SerializedName;

@Deprecated
public enum CardStatusType {
    @SerializedName("0")
    VALID(0),
    @SerializedName("1")
    INVALID(1);

    public final int value;

    private CardStatusType(int statusValue) {
        this.value = statusValue;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * An unmatched number falls back to INVALID: valueOf(0) gives VALID, but valueOf(2) or
     * valueOf(-1) gives INVALID.
     */
    public static CardStatusType valueOf(int value) {
        CardStatusType[] types = values();
        int count = types.length;

        for(int index = 0; index < count; ++index) {
            CardStatusType type = types[index];
            if(type.value == value) {
                return type;
            }
        }

        return INVALID;
    }
}
