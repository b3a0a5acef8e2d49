package chip;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import app.auth.AuthListener;
import app.autocharge.AutoChargeRunner;
import app.charge.TimeKeeper;
import app.felica.EdyFelicaManager;
import app.felica.session.FscEdyReader;
import app.felica.session.FscSession;
import app.fss.FnAuthListener;
import app.nfc2.NfcReadCallback;
import app.util.ClientFactory;
import app.util.ExclusiveLock;
import app.util.ListenerCallback;
import app.util.TaskQueue;
import app.util.TransactionCallback;
import felica.model.CardDetails;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The chip readers (the FeliCa-app ones used below API 28, the storage session, the uploader, the
 * downloader and the auto-charge's charge session) built on a worker thread that has no looper, as
 * ClientFactory builds them: each still tells its caller when it could not start because the chip
 * was held by another reader.
 */
@RunWith(ManifestProvidersRunner.class)
public class WorkerThreadReadersTest {

    /** The readers whose caller heard back, on the main thread. */
    private final Set<String> told = new TreeSet<>();

    @After
    public void tearDown() {
        ExclusiveLock.release();
        TaskQueue.instance = null;
    }

    @SuppressWarnings("unchecked")
    private <T> T caller(Class<T> type, String reader) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getReturnType() == boolean.class) {
                return true;
            }
            synchronized (told) {
                told.add(reader);
            }
            return null;
        });
    }

    /** Starts the reader while another holds the chip. */
    private static void startWhileHeld(TaskQueue.QueuedTask reader) {
        ExclusiveLock.flag.set(true);
        reader.start();
    }

    @Test
    public void readersBuiltOnAWorkerThreadStillReportThatTheyCouldNotStart() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        TimeKeeper autoCharge = new TimeKeeper(30, TimeUnit.SECONDS);
        Thread worker = new Thread(() -> {
            FscSession fsc = new FscSession(context);
            fsc.setCallback(caller(NfcReadCallback.class, "fsc"));
            startWhileHeld(fsc);
            FscEdyReader fscRead = new FscEdyReader(context);
            fscRead.setResultHandler(caller(TransactionCallback.class, "fscRead"));
            startWhileHeld(fscRead);
            EdyFelicaManager charge = new EdyFelicaManager(context);
            charge.chargeCallback = new AutoChargeRunner.RetryListener(new AutoChargeRunner(autoCharge, context), new CardDetails());
            startWhileHeld(charge);
            startWhileHeld(ClientFactory.createStorage(context, ClientFactory.StorageMode.INTERNAL,
                    caller(ListenerCallback.class, "storage")));
            startWhileHeld(ClientFactory.createUploader(context, "", caller(AuthListener.class, "upload"), "", "", ""));
            startWhileHeld(ClientFactory.createDownloader(context, "", caller(FnAuthListener.class, "download"), "", "", "",
                    null));
        });
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        if (autoCharge.readyLatch.getCount() == 0) {
            told.add("charge");
        }

        assertEquals(new TreeSet<>(Arrays.asList("charge", "download", "fsc", "fscRead", "storage", "upload")),
                told);
    }
}
