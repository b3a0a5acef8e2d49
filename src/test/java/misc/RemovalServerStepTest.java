/*
 * Calls EdyChargeRequester.request against the stub server that AppHost starts, with the server's
 * card seeded as having auto charge through the duc.stub.autoCharge property. The callback's
 * onSuccess or onFailure fills a one-element array, which the test polls while idling the main
 * looper. Afterwards the result must report success, and the server-side card must show auto
 * charge off. tearDown stops the server and clears the property, so later tests start from the
 * stub's default.
 */
package misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

import app.edy.request.EdyChargeRequester;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeDeleteRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeDeleteResultBean;
import jp.belvevio.edyapp.testing.AppHost;
import server.duc.DucState;

/**
 * The e-money removal, its server step: once the chip is cleared, the
 * removal flow tells the server that the card has no auto charge any more.
 */
@RunWith(ManifestProvidersRunner.class)
public class RemovalServerStepTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.autoCharge");
    }

    @Test
    public void removalTurnsTheCardsAutoChargeOffOnTheServer() throws Exception {
        // Set before startServer is called; the assertTrue below confirms the card came up with
        // auto charge on.
        System.setProperty("duc.stub.autoCharge", "true");
        DucState server = AppHost.startServer();
        // Keeps the server's own card object, so its flag can be read again after the request.
        DucState.Card card = server.cardByEdyNo("2000000000000001");
        assertTrue(card.autoChargeEnabled);

        final AutoChargeDeleteResultBean[] answered = new AutoChargeDeleteResultBean[1];
        Context context = ApplicationProvider.getApplicationContext();
        EdyChargeRequester.request(context,
                new ApiAsyncTask.ApiAsyncTaskCallbacks<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>() {
                    @Override public void onStart(Context c, AutoChargeDeleteRequestBean r,
                            ApiAsyncTask<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean> t) { }
                    @Override public void onSuccess(AutoChargeDeleteResultBean result, Context c, AutoChargeDeleteRequestBean r) {
                        answered[0] = result;
                    }
                    @Override public void onFailure(AutoChargeDeleteResultBean result, Context c, AutoChargeDeleteRequestBean r) {
                        // A failure with no result still fills the slot, which ends the wait and
                        // leaves the outcome to the assertions below.
                        answered[0] = result == null ? new AutoChargeDeleteResultBean() : result;
                    }
                }, "2000000000000001");
        // Up to ten seconds of 50 ms main-looper idles and 20 ms sleeps, stopping as soon as
        // either callback has answered.
        long end = System.currentTimeMillis() + 10000;
        while (answered[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertTrue(answered[0].isSuccess());
        assertFalse(card.autoChargeEnabled);
    }
}
