package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.nega.push.NegaPushController;
import app.charge.CardUtils;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.component.service.push.NegaService;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.NegaError;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * A NEGA push starts NegaService, which reads the phone's chip and asks the server for the blocked-card
 * check (retrying a refusal, here of a card the server does not know, three times) and records the run as done; a
 * check still pending when the top page opens runs from the page, whose failure opens NegaError, whose retry
 * restarts through Start.
 */
@RunWith(ManifestProvidersRunner.class)
public class BlockedCardCheckTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
    }

    /** Runs NegaService as the push starts it until it stops itself; the retries it took. */
    private static int runCheck(String chipEdyNo) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", "2000123412341234:0123456789ABCDEF:true");
        AppHost.startServer();
        AppHost.chip("issued", chipEdyNo, "0123456789ABCDEF", 800);
        // the card as the app recorded it when it read the chip
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.recordCard(chipEdyNo, "0123456789ABCDEF");
        ServiceController<NegaService> controller = Robolectric.buildService(NegaService.class,
                new Intent(context, NegaService.class)).create().startCommand(0, 1);
        AppPrefs prefs = AppPrefs.getInstance(context);
        for (int i = 0; i < 1000 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(2 /* DONE */, (int) (Integer) AppPrefs.PrefKey.PUSH_NEGA_STATE.getManipulator().get(prefs));
        return (Integer) AppPrefs.PrefKey.PUSH_NEGA_RETRY_COUNT.getManipulator().get(prefs);
    }

    @Test
    public void theChecksCardIsCheckedOnce() throws Exception {
        assertEquals(0, runCheck("2000123412341234"));
    }

    @Test
    public void aRefusedCheckIsRetriedThreeTimes() throws Exception {
        assertEquals(3, runCheck("2000999999999999"));
    }

    @Test
    public void aPendingCheckThatFailsOnTheTopPageOpensNegaErrorWhoseRetryRestarts() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", "2000123412341234:0123456789ABCDEF:true");
        AppHost.startServer();
        // a check a NEGA push started is still pending (its run ended before it was done)
        AppPrefs.PrefKey.PUSH_NEGA_STATE.setValue(context, NegaPushController.PushStatus.PROCESSING.ordinal());
        TopPage page = TopPageRun.open();
        Intent check = shadowOf((Application) context).getNextStartedService();
        while (check != null && !NegaService.class.getName().equals(check.getComponent().getClassName())) {
            check = shadowOf((Application) context).getNextStartedService();
        }
        assertNotNull(AppHost.describe(page), check);
        // the service runs as the system starts it; the server does not know the chip's card: the check fails
        Robolectric.buildService(NegaService.class, check).create().startCommand(0, 1);
        Intent next = AppHost.startedWithin(page, 20000);
        assertNotNull(AppHost.describe(page), next);
        assertEquals(NegaError.class.getName(), next.getComponent().getClassName());

        NegaError screen = (NegaError) TopPageRun.start(next);
        Thread.sleep(600); // the app-wide double-tap guard (real clock)
        AppHost.tap(screen.findViewById(R.id.retry_btn));
        assertEquals(Start.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
