/*
 * Three gender constants carrying the ints -1, 0 and 1, which Gson also uses as their serialized
 * names; valueOf(int) scans values() for a matching int.
 */
package jp.co.valvilio.api.rae.globalmemberinformation.model;

import com.google.gson.annotations.SerializedName;

@Deprecated
public enum GenderType {
    @SerializedName("-1")
    UNKNOWN(-1),
    @SerializedName("0")
    MALE(0),
    @SerializedName("1")
    FEMALE(1);

    public final int value;

    private GenderType(int statusValue) {
        this.value = statusValue;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Unmatched input falls back to UNKNOWN, so valueOf(5) and valueOf(-1) both return UNKNOWN.
     */
    public static GenderType valueOf(int value) {
        GenderType[] types = values();
        int count = types.length;

        for(int index = 0; index < count; ++index) {
            GenderType type = types[index];
            if(type.value == value) {
                return type;
            }
        }

        return UNKNOWN;
    }
}
