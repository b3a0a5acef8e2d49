/*
 * Covers the member-ID charge rules. Each test first changes the server stub's card record
 * (DucState), then reads a chip with a balance of 1200 and drives the shared steps of
 * MemberIdChargeRun. It then checks the chip balance and the record's chargedTotal, so a refused
 * path must leave both untouched. The last test skips the screens and calls
 * ChargeResultHandler.DeviceCardInfoListener directly on a bare activity.
 */
package chargeid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.charge.dialog.SecurityCodeInputDialogFragment;
import app.charge2.ChargeResultHandler;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * The rules the member-ID charge rests on: only the member the card's charge setting belongs to may charge
 * with it, a member card is charged after its security code was checked once, and a member card the card
 * company refuses charges nothing.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberIdChargeRulesTest extends MemberIdChargeRun {

    @Test
    public void anotherMemberSignedInGetsNoChargeScreen() throws Exception {
        // The card's setting now belongs to a member other than the one chargeTile signs in.
        state.findCard(EDY_NO, IDM).myPageMember = "member-0002";
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = AppHost.topPage();

        Intent charge = chargeTile(page);

        // With the wrong member, the tile opens no screen, and the page shows a dialog instead.
        assertNull(charge);
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains("dialog:"));
        // The balance stays at the 1200 the chip was read with.
        assertEquals(1200, ChipStore.get().getBalance());
    }

    @Test
    public void cardNotYetAuthenticatedAsksItsSecurityCodeOnce() throws Exception {
        DucState.CreditCard member = state.findCard(EDY_NO, IDM).memberCards.get(0);
        // Security code not yet checked, so the charge must ask for it before it goes through.
        member.authenticated = false;
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = AppHost.topPage();

        Intent charge = chargeTile(page);
        assertNotNull(AppHost.describe(page), charge);
        RakutenIdCharge screen = charge(charge, R.id.charge_input_plus_3000);
        SecurityCodeInputDialogFragment[] dialog = new SecurityCodeInputDialogFragment[1];
        // The dialog appears only after the server answers on another thread. The loop polls up to
        // 200 times, idling the main looper 50 ms and sleeping 40 ms each time, which is about 18
        // s at most. The one-element array holds what it finds.
        for (int i = 0; i < 200 && dialog[0] == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(40);
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof SecurityCodeInputDialogFragment) {
                    dialog[0] = (SecurityCodeInputDialogFragment) f;
                }
            }
        }
        assertNotNull(AppHost.describe(screen), dialog[0]);
        ((EditText) dialog[0].getView().findViewById(R.id.security_code_input)).setText("123");
        // As in the shared tap helper, 600 ms pass before the button is tapped.
        sleep(600);
        AppHost.tap(dialog[0].getView().findViewById(R.id.security_code_submit));
        Intent top = AppHost.startedWithin(screen, 20000);

        assertNotNull(AppHost.describe(screen), top);
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        // Submitting the code marked the card as checked in the server stub, and only then was the
        // amount charged.
        assertTrue(member.authenticated);
        assertEquals(amount, state.findCard(EDY_NO, IDM).chargedTotal);
        assertEquals(1200 + amount, ChipStore.get().getBalance());
    }

    @Test
    public void refusedMemberCardChargesNothing() throws Exception {
        // The card company refuses this member card.
        state.findCard(EDY_NO, IDM).memberCards.get(0).refused = true;
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = AppHost.topPage();

        Intent charge = chargeTile(page);
        assertNotNull(AppHost.describe(page), charge);
        RakutenIdCharge screen = charge(charge, R.id.charge_input_plus_3000);
        // Within 8000 ms no next screen is started, so the charge stops on the charge screen.
        Intent next = AppHost.startedWithin(screen, 8000);

        assertNull(next);
        // The charge screen shows the refusal message instead.
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains("このカードはご利用いただけません。"));
        assertEquals(1200, ChipStore.get().getBalance());
        assertEquals(0, state.findCard(EDY_NO, IDM).chargedTotal);
    }

    @Test
    public void cardChargeCompletesWhenTheDeviceCardInfoListsNoSuchCard() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An empty device-card-info answer, for an amount of 3000 on EDY_NO, lists no card; the
        // listener must still finish the screen.
        new ChargeResultHandler.DeviceCardInfoListener(screen, 3000, EDY_NO)
                .onSuccess(new CardGetDeviceCardInfoResultBean(), screen, null);

        assertTrue(screen.isFinishing());
    }
}
