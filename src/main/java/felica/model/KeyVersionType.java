/*
 * Maps a card key version number to a status by exact match in getKeyVersionType, with UNKNOWN for
 * any unlisted value, for example 0x0002.
 */
package felica.model;

public enum KeyVersionType {

    NORMAL(0x0001),
    /**
     * As an int this literal is negative, Integer.MIN_VALUE.
     */
    NOT_ISSUE(0x80000000),
    INCOMPLETE_ISSUE(0x0000FF01),
    INCOMPLETE_REMOVE(0x0000FF02),
    UNKNOWN(0x80000001);

    public static KeyVersionType getKeyVersionType(final int keyVersion) {

        for (KeyVersionType keyVersionType : KeyVersionType.values()) {
            if (keyVersionType.getKeyVersion() == keyVersion)
                return keyVersionType;
        }
        return UNKNOWN;
    }

    private final int mKeyVersion;

    KeyVersionType(final int keyVersion) {

        mKeyVersion = keyVersion;
    }

    public int getKeyVersion() {
        return mKeyVersion;
    }
}
