package chip;

import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.felica.session.FscSession;
import app.nfc2.NfcReadCallback;
import app.util.TransactionState;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/** The chip reader that phones with the FeliCa app use below API 28 (FscSession), as ClientFactory.createReader builds it. */
@RunWith(ManifestProvidersRunner.class)
public class FscReaderTest {

    @Test
    public void readerBuiltOnAWorkerThreadStillReportsThatItCouldNotStart() throws Exception {
        AtomicBoolean error = new AtomicBoolean();
        NfcReadCallback refusing = new NfcReadCallback() {
            @Override public boolean canStart() { return false; }
            @Override public void onTagDetected() { }
            @Override public void onAuthSuccess() { }
            @Override public void onReadFinished() { }
            @Override public void onResultSuccess(FssGetFssResultResultBean result) { }
            @Override public void onResultFailed(FssGetFssResultResultBean result, boolean cardReadSucceeded) { }
            @Override public void onError(TransactionState transactionState) { error.set(true); }
        };
        Thread worker = new Thread(() -> {
            FscSession reader = new FscSession(ApplicationProvider.getApplicationContext());
            reader.setCallback(refusing);
            reader.start();
        });
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();

        assertTrue("the caller was never told", error.get());
    }
}
