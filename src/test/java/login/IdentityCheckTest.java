/*
 * Drives the device-change completion screen with an identity-check status in its intent and
 * follows the chain of activities Robolectric records. setUp stores a card first, and its number
 * later shows up in the browser's connection state. Each test builds a screen, taps its button and
 * inspects the next started Intent and its TRANSITION_PARAMETER extra. An unapplied status leads
 * to IdVerify with autoStart and then to InternalBrowser; a completed one leads to TopPage.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.charge.CardUtils;
import app.charge.state.EkycStatusHolder;
import app.edy.errors.ApplicationShareInfo;
import app.model2.StateHolder;
import felica.model.CardDetails;
import idverifymodel.IdVerifyModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.activity.InternalBrowser;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import jp.belvevio.edyapp.android.view.idverify.IdVerify;
import jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * Identity check: after a device change whose identity check is not applied for, the
 * completion screen's button opens IdVerify (starting on arrival); its button opens the
 * identity-check page in the app's browser for the phone's card.
 */
@RunWith(ManifestProvidersRunner.class)
public class IdentityCheckTest {

    /**
     * The same number is saved with the card in setUp and expected back as the connection's
     * baseRecord label, tying the browser step to the stored card.
     */
    private static final String EDY_NO = "1234567890123456";

    @Before
    public void setUp() {
        // ApplicationShareInfo is reached through getInstance, one shared object, so entries left
        // by an earlier test are cleared first.
        ApplicationShareInfo.getInstance().entries.clear();
        CardDetails card = new CardDetails();
        card.issuerId = "0123456789ABCDEF";
        card.edyNo = EDY_NO;
        // The card is saved before any screen is built, so each screen can read it during its
        // setup.
        CardUtils.saveCardToken(RuntimeEnvironment.getApplication(), card, true);
    }

    /**
     * Wraps the status in an EkycStatusDetail under the TRANSITION_PARAMETER key, the same key
     * each screen in these tests takes its input from.
     */
    private static Intent deviceChangeComplete(RcashEkycGetEkycAuthResultBean.EkycAuthStatus status) {
        EkycStatusHolder.EkycStatusDetail detail = new EkycStatusHolder.EkycStatusDetail();
        detail.status = status;
        return new Intent(RuntimeEnvironment.getApplication(), DeviceChangeProcedureComplete.class)
                .putExtra("TRANSITION_PARAMETER", detail);
    }

    @Test
    public void unappliedIdentityCheckLeadsToIdVerifyAndItsPage() throws InterruptedException {
        Activity complete = Robolectric.buildActivity(DeviceChangeProcedureComplete.class,
                deviceChangeComplete(RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED)).setup().get();
        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.btn_top_page));
        // getNextStartedActivity removes the intent it returns, so a second call would give the
        // following intent or null.
        Intent next = shadowOf(complete).getNextStartedActivity();
        assertEquals(IdVerify.class.getName(), next.getComponent().getClassName());
        IdVerifyModel.IdVerifyParams params =
                (IdVerifyModel.IdVerifyParams) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertTrue(params.autoStart);

        // Replays the recorded intent into a real IdVerify, so the screen is tested with exactly
        // the parameters the completion screen passed.
        IdVerify verify = Robolectric.buildActivity(IdVerify.class, next).setup().get();
        Thread.sleep(600);
        AppHost.tap(verify.findViewById(2131296920)); // toIdVerifyBtn
        Intent browser = shadowOf(verify).getNextStartedActivity();
        assertEquals(InternalBrowser.class.getName(), browser.getComponent().getClassName());
        StateHolder.ConnectionState connection =
                (StateHolder.ConnectionState) browser.getSerializableExtra("TRANSITION_PARAMETER");
        // The card number arrives as the base record label, while edyNumber holds the app_use
        // string.
        assertEquals(EDY_NO, connection.baseRecord.label);
        assertEquals(verify.getString(R.string.app_use), connection.edyNumber);
    }

    @Test
    public void aCompletedIdentityCheckLeadsBackToTheTopPage() throws InterruptedException {
        Activity complete = Robolectric.buildActivity(DeviceChangeProcedureComplete.class,
                deviceChangeComplete(RcashEkycGetEkycAuthResultBean.EkycAuthStatus.COMPLETED)).setup().get();
        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.btn_top_page));
        Intent next = shadowOf(complete).getNextStartedActivity();
        // With a completed status the same button skips IdVerify and goes straight to TopPage.
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
    }
}
