/*
 * Runs a TCAP exchange in the native library "edy_tcap_api". communicate hands a hex string and
 * the chip access object to the native tcapCommunicate, and maps the int it returns through
 * FssTcapResult.getEnum. Calls are serialized on the shared instance.
 */
package jp.belvevio.edyapp.android.common.felica.nfc.fss;

import app.nfc2.FelicaChipAccess;
import app.nfc2.FssTcapResult;

public class FssTcapCommunicator {
    public static final FssTcapCommunicator instance = new FssTcapCommunicator();

    static {
        System.loadLibrary("edy_tcap_api");
    }

    private native int tcapCommunicate(String str, IFssFelicaAccessProvider iFssFelicaAccessProvider);

    public final synchronized FssTcapResult communicate(String psdt3Hex, FelicaChipAccess felicaChipAccess) {
        return FssTcapResult.getEnum(tcapCommunicate(psdt3Hex, felicaChipAccess));
    }
}
