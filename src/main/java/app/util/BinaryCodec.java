/*
 * Static helpers that read fixed offsets of raw byte arrays: hex formatting, packed BCD,
 * big-endian unsigned 32-bit reads, 16-byte block slicing, and parsing a 16-byte record into a
 * Transaction. No method checks array length, so a short array throws
 * ArrayIndexOutOfBoundsException.
 */
package app.util;

import payment.model.Transaction;

import java.util.Calendar;
import java.util.Locale;

public final class BinaryCodec {

    public static String toHexId(byte[] payload) {
        StringBuilder hex = new StringBuilder(128);

        // Reads bytes 2 through 9 and emits two lowercase hex digits for each, giving 16
        // characters. Values under 16 get a leading zero, so 0x0A becomes "0a".
        for (int i = 0; i < 8; i++) {
            int val = toUnsigned(payload[2 + i]);

            if (val < 16) {
                hex.append(0);
            }

            hex.append(Integer.toString(val, 16));
        }

        return hex.toString();
    }

    // Two packed BCD bytes read as a four-digit number
    public static int decodeBcdInt(byte[] payload) {
        // Each byte holds two decimal digits, high nibble first: bytes 0x20 0x24 give high 20 and
        // low 24, so the result is 2024.
        int high = ((payload[0] & 0xFF) >>> 4) * 10 + (payload[0] & 0x0F);
        int low = ((payload[1] & 0xFF) >>> 4) * 10 + (payload[1] & 0x0F);

        return high * 100 + low;
    }

    /**
     * Reads bytes 4 to 7 as a big-endian unsigned value. Using a long keeps values above 2^31
     * positive, so FF FF FF FF gives 4294967295.
     */
    public static long readUnsignedAt4(byte[] payload) {
        long value = 0;

        for (int i = 0; i < 4; i++) {
            value <<= 8;
            value += (payload[4 + i] & 0xFF);
        }

        return value;
    }

    /**
     * Same big-endian read, over bytes 8 to 11.
     */
    public static long readUnsignedAt8(byte[] payload) {
        long value = 0;

        for (int i = 0; i < 4; i++) {
            value <<= 8;
            value += (payload[8 + i] & 0xFF);
        }

        return value;
    }

    /**
     * Same read over bytes 10 to 13, which overlaps the range that readUnsignedAt8 reads.
     */
    public static long readUnsignedAt10(byte[] payload) {
        long value = 0;

        for (int i = 0; i < 4; i++) {
            value <<= 8;
            value += (payload[10 + i] & 0xFF);
        }

        return value;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 4);

        for (byte b : bytes) {
            // %02X gives two uppercase digits per byte. A negative byte is formatted by its
            // unsigned bit pattern, so -1 gives "FF".
            hex.append(
                    String.format(Locale.getDefault(), "%02X", b)
            );
        }

        return hex.toString();
    }

    /**
     * Maps a signed byte into 0..255: -1 becomes 255, and 5 stays 5.
     */
    public static int toUnsigned(byte value) {
        int temp = value;

        if (temp < 0) {
            temp += 256;
        }

        return temp;
    }

    public static byte[] sliceBlock(int index, byte[] source) {
        byte[] chunk = new byte[16];

        // Copies block number index from after a 13-byte header: index 0 covers bytes 13 to 28,
        // and index 1 covers bytes 29 to 44.
        System.arraycopy(source, 13 + 16 * index, chunk, 0, 16);

        return chunk;
    }

    /**
     * Byte 0 selects the kind, bytes 4 to 7 hold the timestamp and bytes 8 to 11 the amount, each
     * read big-endian.
     */
    public static Transaction parseRecord(byte[] data) {
        Transaction tx = new Transaction();

        Calendar calendar = Calendar.getInstance();

        Transaction.TransactionKind kind = tx.kind =
                Transaction.TransactionKind.getEnumFromHexValue(
                        toUnsigned(data[0])
                );

        byte terminal0 = data[2];
        byte terminal1 = data[3];

        int dateRaw =
                (toUnsigned(data[4]) << 24) |
                        (toUnsigned(data[5]) << 16) |
                        (toUnsigned(data[6]) << 8) |
                        toUnsigned(data[7]);

        // Days since 2000-01-01 in the upper bits, seconds of the day in the lower 17 bits
        calendar.set(2000, 0, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Days are added as hours. For example, dateRaw 0x00040064 gives 2 days and 100 seconds,
        // so the result is 2000-01-03 00:01:40 in the default time zone. Because the shift is
        // arithmetic, a set top bit gives a negative day count.
        calendar.add(Calendar.HOUR, (dateRaw >> 17) * 24);
        calendar.add(Calendar.SECOND, dateRaw & 131071);

        tx.calendar = calendar;

        int amount =
                (toUnsigned(data[8]) << 24) |
                        (toUnsigned(data[9]) << 16) |
                        (toUnsigned(data[10]) << 8) |
                        toUnsigned(data[11]);

        // PAY amounts are stored negated, so a raw 500 becomes -500. A raw value at or above 2^31
        // already reads as negative in the int.
        if (kind == Transaction.TransactionKind.PAY) {
            amount *= -1;
        }

        tx.count = amount;

        byte ref0 = data[12];
        byte ref1 = data[13];
        byte ref2 = data[14];
        byte ref3 = data[15];

        return tx;
    }
}
