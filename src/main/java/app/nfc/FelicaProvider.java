package app.nfc;

import java.io.Closeable;
import java.io.IOException;

import app.util.TransactionState;

/**
 * A FeliCa card the app talks to directly (NfcFCard over Android's NFC-F reader mode): open it,
 * exchange raw FeliCa frames, set the exchange timeout, close it. FelicaChipAccess hands one to the
 * FSS TCAP communicator.
 */
public interface FelicaProvider extends Closeable {

    TransactionState open();

    byte[] transceive(byte[] frame) throws IOException;

    void setTimeout(int timeout) throws IOException;
}
