/*
 * Adapts a FelicaProvider to the IFssFelicaAccessProvider interface, so FssTcapCommunicator can
 * drive the card through open, execute and close or abort. Open reports TCAP_FAILED unless the
 * provider's open state is SUCCESS, and it vibrates briefly on success. Execute passes raw bytes
 * through transceive and yields null on an IOException. Close and abort both close the provider
 * and clear the field. Initialize and delete do nothing but report TCAP_OK, and the retry and
 * timeout setters forward to the provider.
 */
package app.nfc2;

import app.charge.ResultState;
import app.nfc.FelicaProvider;
import app.nfc.NfcFCard;
import app.util.TransactionState;

import android.content.Context;
import android.os.Vibrator;

import java.io.IOException;
import java.util.Objects;

import jp.belvevio.edyapp.android.common.felica.nfc.fss.IFssFelicaAccessProvider;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class FelicaChipAccess
implements IFssFelicaAccessProvider {

    private final Context context;
    /**
     * Not final because close and abort set it to null after releasing it.
     */
    private FelicaProvider provider;

    public FelicaChipAccess(Context context, FelicaProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    @Override
    public void felicaChipAbort() {
        try{
        if(provider!=null){
            provider.close();
            provider = null;
        }
        } catch (Exception ex) {
        }
    }

    @Override
    public int felicaChipClose() {
        try{
            provider.close();
        }
        catch(IOException ex){
        }
        provider = null;
        // TCAP_OK is reported even when close threw, since the IOException is swallowed.
        return FssTcapResult.TCAP_OK.getId();
    }

    @Override
    public int felicaChipDelete() {
        return FssTcapResult.TCAP_OK.getId();
    }

    @Override
    public byte[] felicaChipExecute(byte[] data) {
        byte response[] = null;
        try{
            response = provider.transceive(data);
          }
        catch(IOException ex)
         {
        }
        return response;
    }

    @Override
    public int felicaChipInitialize() {
        return FssTcapResult.TCAP_OK.getId();
    }

    @Override
    public int felicaChipOpen() {
        FelicaProvider provider = this.provider;

        TransactionState state = provider.open();
        Objects.toString(state.state);
        if(state.state != ResultState.SUCCESS) {
            return FssTcapResult.TCAP_FAILED.getId();
        }

        ((Vibrator) context.getSystemService("vibrator")).vibrate(125L);
        return FssTcapResult.TCAP_OK.getId();
    }

    @Override
    public void felicaChipSetRetryCount(int retries) {
        // The cast requires the provider to be an NfcFCard; a count of zero or less leaves
        // maxRetries unchanged.
        NfcFCard card = (NfcFCard) provider;
        if(retries <= 0){
        }
        else{
            card.maxRetries = retries;
        }
   }

    @Override
    public void felicaChipSetTimeout(int timeout) {
        try{
            provider.setTimeout(timeout);
        }
        catch(IOException ex)
        {
        }
   }
}
