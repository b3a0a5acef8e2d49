/*
 * Shortens the sign-in session lifetime to SESSION_SECONDS for the whole class, signs in, and
 * walks from the change screen to the card confirmation. It then waits in real time until that
 * lifetime has passed and taps the set-up button. The test polls for a showing alert dialog that
 * is not a progress dialog, taps its positive button, and checks three things: the top page is
 * started, the confirmation is finishing, and the card's charge method is still "3".
 */
package chargemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.transition.TransitionParameters;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The card confirmation when the member's session has ended before the set-up button: the sign-in error is
 * shown and closing it returns to the top page, closing the confirmation (the first commit's
 * ChargeConfigInfoConfirmDialogListener).
 */
@RunWith(ManifestProvidersRunner.class)
public class CardConfirmSessionEndTest extends CardWithoutChargeMethod {

    /**
     * This is the session lifetime in seconds. It is passed to the sign-in server as a string
     * property, and it is also the basis of the wait before the set-up tap.
     */
    private static final long SESSION_SECONDS = 8;

    /**
     * Runs once, before any instance set-up or sign-in, so the session created by signIn already
     * has the short lifetime.
     */
    @BeforeClass
    public static void shortSession() {
        System.setProperty("signin.stub.refreshTtl", String.valueOf(SESSION_SECONDS));
    }

    /**
     * Clearing the property after the class lets later test classes get the default lifetime.
     */
    @AfterClass
    public static void clearSession() {
        System.clearProperty("signin.stub.refreshTtl");
    }

    @Test
    public void endedSessionAtSetUpClosesToTheTopPage() throws Exception {
        // Starting at "3" lets the last assertion show that the failed set-up changed nothing.
        state.findCard(EDY_NO, IDM).chargeMethod = "3";
        signIn();
        // The expiry wait is measured from this moment, taken right after sign-in.
        long signedIn = System.currentTimeMillis();
        Intent modifyIntent = new Intent(RuntimeEnvironment.getApplication(), ChargeConfigRakutenIdModifySelect.class)
                .putExtra("TRANSITION_PARAMETER", new TransitionParameters.TransitionParametersData(EDY_NO));
        ChargeConfigRakutenIdModifySelect modify =
                Robolectric.buildActivity(ChargeConfigRakutenIdModifySelect.class, modifyIntent).setup().get();
        tap(modify, R.id.changeSettingButton);
        ChargeConfigInfoConfirm confirm =
                Robolectric.buildActivity(ChargeConfigInfoConfirm.class, nextStarted(modify, 15000)).setup().get();
        // the member's session ends
        sleep(Math.max(0, signedIn + SESSION_SECONDS * 1000 + 1500 - System.currentTimeMillis()));

        // This tap comes after the wait above. If sign-in happened at time t, the sleep lasts
        // until t + 9.5 s (8 s lifetime plus a 1.5 s margin), or zero if that moment has already
        // passed.
        tap(confirm, R.id.confirm_btn);
        AlertDialog dialog = null;
        long end = System.currentTimeMillis() + 15000;
        while (dialog == null && System.currentTimeMillis() < end) {
            AppHost.idle();
            sleep(40);
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // Progress dialogs are skipped, because one may be showing while the request runs;
            // only a showing alert counts.
            dialog = latest != null && latest.isShowing() && !(latest instanceof ProgressDialog) ? latest : null;
        }
        assertNotNull(AppHost.describe(confirm), dialog);
        // The description is captured while the dialog is up and reused as the failure message
        // after the dialog is closed.
        String shown = AppHost.describe(confirm);
        sleep(600);
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();
        Intent top = shadowOf(confirm).getNextStartedActivity();
        assertNotNull(shown, top);
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        // Closing the error also has to finish the confirmation, not just start the top page.
        assertTrue(confirm.isFinishing());
        assertEquals("3", state.findCard(EDY_NO, IDM).chargeMethod);
    }
}
