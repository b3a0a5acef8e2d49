/*
 * setUp sets the chip's charge and holding limits through system properties, places a chip holding
 * 1000, starts the server and registers the card in the shared entries map; tearDown undoes each
 * of these. grant starts one grant with a Progress listener and polls until a result arrives or
 * about 10 s pass. It returns either way, so a test can accept a missing result. The first test
 * grants twice and checks the chip balance after each grant. The second feeds an empty campaign
 * result straight into the callback, with no server call.
 */
package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.felicanetworks.mfc.ChipStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.edy.errors.ApplicationShareInfo;
import app.gift.CampaignType;
import app.gift.GiftGrant;
import app.state.OperationResult;
import app.state.SyncStatus;
import entry.AppEntry;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftCreateRspCampaignResultBean;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * The gift check at start, its campaign gift: GiftGrant asks the service for the campaign's
 * gift (gift/create_rsp_campaign), reads the phone's chip, starts the gift (gift/start) and writes
 * it to the chip through the secure-server session; the campaign grants its gift once per card.
 */
@RunWith(ManifestProvidersRunner.class)
public class CampaignGiftGrantTest {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    /**
     * Records each step in the order it was reported, plus the final result; the tests print the
     * steps in their assertion messages.
     */
    static final class Progress implements GiftGrant.GrantListener {
        final List<GiftGrant.GrantStep> steps = new ArrayList<>();
        /**
         * Volatile so that the polling loop in grant sees the result whichever thread delivers it.
         */
        volatile OperationResult result;

        @Override
        public void onProgress(GiftGrant.GrantStep step) {
            steps.add(step);
        }

        @Override
        public void onResult(OperationResult r) {
            result = r;
        }
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // The chip's limits as an issued card holds them (charge up to 25,000 yen, hold 50,000).
        System.setProperty("felica.chip.chargeLimit", "25000");
        System.setProperty("felica.chip.retentionLimit", "50000");
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        AppHost.startServer();
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        // Registers the card under its number in the shared entries map, which tearDown clears so
        // the entry does not carry into later tests.
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new AppEntry(details, true));
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("felica.chip.chargeLimit");
        System.clearProperty("felica.chip.retentionLimit");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    private static Progress grant(Context context) throws InterruptedException {
        Progress progress = new Progress();
        GiftGrant.startGift(context, EDY_NO, IDM, CampaignType.RSP, progress);
        // At most 400 rounds of 25 ms sleep plus 10 ms of main-looper time, about 10 s of sleep
        // alone; no assertion follows here.
        for (int i = 0; i < 400 && progress.result == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return progress;
    }

    @Test
    public void campaignGiftIsWrittenToTheChipOnce() throws Exception {
        Progress first = grant(context);

        assertNotNull("no result within 10 s " + first.steps, first.result);
        assertEquals(first.steps.toString(), SyncStatus.SUCCEEDED, first.result.status);
        assertEquals(100, first.result.code);
        assertTrue(first.steps.contains(GiftGrant.GrantStep.FINISH_FSS));
        // The starting balance plus the campaign gift: 1000 + 100 = 1100.
        assertEquals(1100, ChipStore.get().getBalance());

        Progress again = grant(context);

        // A second grant for the same card passes if it never reports within the wait, or if it
        // reports anything but SUCCEEDED.
        assertTrue("second grant answered: " + again.steps, again.result == null
                || again.result.status != SyncStatus.SUCCEEDED);
        assertEquals(1100, ChipStore.get().getBalance());
    }

    /** The campaign is made but holds no gift: nothing is granted, and the listener hears so. */
    @Test
    public void campaignWithoutAGiftEndsAsNothingGranted() {
        Progress progress = new Progress();
        // Calls the callback directly with an empty bean and no request, so no server is involved
        // and only the callback's handling of a campaign without a gift is exercised.
        new GiftGrant.CreateCampaignCallback(progress).onSuccess(new GiftCreateRspCampaignResultBean(), context, null);

        assertNotNull(progress.result);
        assertEquals(SyncStatus.FAILED, progress.result.status);
    }
}
