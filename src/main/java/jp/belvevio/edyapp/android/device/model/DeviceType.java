package jp.belvevio.edyapp.android.device.model;

/**
 * Kind of device a card-info reply describes ("device_type"): a phone with the chip only, a phone
 * that reads cards over NFC only, or both.
 */
public enum DeviceType {
    OSAIFU_ONLY("osaifu_only"),
    NFC_ONLY("nfc_only"),
    OSAIFU_NFC("osaifu_nfc"),
    UNKNOWN("unknown");

    private final String value;

    DeviceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null or unrecognised value gives UNKNOWN.
     */
    public static DeviceType fromValue(String value) {
        for (DeviceType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
