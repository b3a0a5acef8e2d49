/*
 * Converts bytes to lowercase hex through a lookup table, writing two characters per byte into a
 * caller's char array.
 */
package tracing;

import java.util.Arrays;

public final class Hex {

    /**
     * The first 256 entries hold each byte's high digit and the next 256 its low digit. For
     * example, byte 0x3c finds '3' at index 0x3c and 'c' at index 0x13c.
     */
    public static final char[] HEX_DIGITS;

    static {
        char[] chars = new char[512];
        for (int i = 0; i < 256; i++) {
            chars[i] = "0123456789abcdef".charAt(i >>> 4);
            chars[0x100 | i] = "0123456789abcdef".charAt(i & 0xF);
        }
        HEX_DIGITS = chars;
    }

    // The tables built below are not kept.
    static {
        byte[] bytes = new byte[128];
        Arrays.fill(bytes, (byte) 0xFF);
        for (int i = 0; i < 16; i++) {
            bytes["0123456789abcdef".charAt(i)] = (byte) i;
        }
    }

    static {
        boolean[] flags = new boolean[65535];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = (0x30 <= i && i <= 0x39 || 0x61 <= i && i <= 0x66);
        }
    }

    public static void appendHexPair(byte b, char[] dst, int dstOfs) {
        // Masking turns a negative byte into its 0–255 index. dst needs room at dstOfs and dstOfs
        // + 1.
        int b2 = b & 0xFF;
        dst[dstOfs] = HEX_DIGITS[b2];
        dst[dstOfs + 1] = HEX_DIGITS[0x100 | b2];
    }
}
