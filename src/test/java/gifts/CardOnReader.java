package gifts;

import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;

import java.io.IOException;
import java.lang.reflect.Constructor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.nfc3.NfcReaderCallback;

/**
 * A physical e-money card held to the phone's reader (tests of this folder name the shadows below in @Config):
 * it answers the FeliCa polling and read frames with its number, balance and one history record, laid out as an
 * Edy card keeps them, and takes writes of its purse; {@link #hold()} hands its tag to the app's reader-mode callback as the NFC adapter does.
 */
public final class CardOnReader {
    static CardOnReader current;

    final byte[] idm;
    final byte[] edyNo;
    long balance;
    /** The card was taken away: it answers no frame. */
    public boolean lost;
    /** The card is taken away after answering this many more frames (negative: it stays). */
    public int framesBeforeLost = -1;

    public CardOnReader(String idmHex, String edyNoHex, long balance) {
        this.idm = hex(idmHex);
        this.edyNo = hex(edyNoHex);
        this.balance = balance;
    }

    /** The phone has an NFC reader, switched on. */
    public static void nfcOn() {
        android.content.Context context = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        org.robolectric.Shadows.shadowOf(context.getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        org.robolectric.Shadows.shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
    }

    /** Puts the card on the reader once the app waits for one: the reader-mode callback receives its tag. */
    public void hold() throws InterruptedException {
        for (int i = 0; i < 400 && app.edy.errors.ApplicationShareInfo.getInstance().appSession == null; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        new NfcReaderCallback().onTagDiscovered(tag());
    }

    /** The value the card holds now. */
    public long balance() {
        return balance;
    }

    byte[] answer(byte[] frame) throws IOException {
        if (framesBeforeLost-- == 0) {
            lost = true;
        }
        if (lost) {
            throw new IOException("Tag was lost.");
        }
        if (frame.length >= 32 && frame[1] == 0x08) {
            // Write Without Encryption of one block: only the purse (service 0x1317, block 0) takes writes
            int service = (frame[11] & 0xFF) | (frame[12] & 0xFF) << 8;
            byte[] reply = new byte[12];
            reply[0] = 12;
            reply[1] = 0x09;
            System.arraycopy(idm, 0, reply, 2, 8);
            if (service == 0x1317 && frame[13] == 1 && frame[15] == 0) {
                balance = (frame[16] & 0xFFL) | (frame[17] & 0xFFL) << 8 | (frame[18] & 0xFFL) << 16 | (frame[19] & 0xFFL) << 24;
            } else {
                reply[10] = (byte) 0xFF;
                reply[11] = (byte) 0xA8;
            }
            return reply;
        }
        if (frame.length > 1 && frame[1] == 0x06) {
            int service = (frame[11] & 0xFF) | (frame[12] & 0xFF) << 8;
            int count = frame[13];
            byte[] reply = new byte[13 + 16 * count];
            reply[0] = (byte) reply.length;
            reply[1] = 0x07;
            System.arraycopy(idm, 0, reply, 2, 8);
            reply[12] = (byte) count;
            for (int i = 0; i < count; i++) {
                System.arraycopy(block(service, frame[15 + 2 * i] & 0xFF), 0, reply, 13 + 16 * i, 16);
            }
            return reply;
        }
        byte[] reply = new byte[18];
        reply[0] = 18;
        reply[1] = 0x01;
        System.arraycopy(idm, 0, reply, 2, 8);
        return reply;
    }

    private byte[] block(int service, int number) {
        byte[] b = new byte[16];
        if (service == 0x110B && number == 0) {
            System.arraycopy(edyNo, 0, b, 2, 8);
        } else if (service == 0x1317 && number == 0) {
            b[0] = (byte) balance;
            b[1] = (byte) (balance >> 8);
            b[2] = (byte) (balance >> 16);
            b[3] = (byte) (balance >> 24);
        } else if (service == 0x170F && number == 0) {
            b[0] = 0x02;
            long date = (9800L << 17) | 3600;
            b[4] = (byte) (date >> 24);
            b[5] = (byte) (date >> 16);
            b[6] = (byte) (date >> 8);
            b[7] = (byte) date;
            b[11] = (byte) 100;
        } else if (service == 0x170F) {
            b[1] = 1;
        }
        return b;
    }

    /** The card's tag, as the adapter hands it over; the card is then the one on the reader. */
    public Tag tag() {
        current = this;
        Bundle extras = new Bundle();
        extras.putByteArray("systemcode", new byte[] {(byte) 0xFE, 0x00});
        extras.putByteArray("pmm", new byte[8]);
        for (Constructor<?> c : Tag.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length >= 3 && types[0] == byte[].class && types[1] == int[].class && types[2] == Bundle[].class) {
                Object[] args = new Object[types.length];
                args[0] = idm;
                args[1] = new int[] {4 /* TagTechnology.NFC_F */};
                args[2] = new Bundle[] {extras};
                for (int i = 3; i < types.length; i++) {
                    args[i] = types[i] == int.class ? (Object) 0 : types[i] == long.class ? (Object) 0L
                            : types[i] == boolean.class ? (Object) false : null;
                }
                try {
                    c.setAccessible(true);
                    return (Tag) c.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no Tag constructor");
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** The connection of a tag technology, answered by the card on the reader. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class ShadowTagTechnology {
        private boolean connected;

        @Implementation
        protected void connect() {
            connected = true;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected void close() {
            connected = false;
        }

        @Implementation
        protected byte[] transceive(byte[] data, boolean raw) throws IOException {
            return current.answer(data);
        }
    }

    @Implements(NfcF.class)
    public static class ShadowNfcF extends ShadowTagTechnology {
        @Implementation
        protected void setTimeout(int timeout) {
        }
    }
}
