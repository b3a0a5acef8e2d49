package chargeid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.felicanetworks.mfc.ChipStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The rules the member-ID charge rests on: only the member the card's charge setting belongs to may charge
 * with it, and a member card the card company refuses charges nothing.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberIdChargeRulesTest extends MemberIdChargeRun {

    @Test
    public void anotherMemberSignedInGetsNoChargeScreen() throws Exception {
        state.findCard(EDY_NO, IDM).signInMember = "member-0002";
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = openTopPage();

        Intent charge = chargeTile(page);

        assertNull(charge);
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains("dialog:"));
        assertEquals(1200, ChipStore.get().getBalance());
    }

    @Test
    public void refusedMemberCardChargesNothing() throws Exception {
        state.findCard(EDY_NO, IDM).memberCards.get(0).refused = true;
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = openTopPage();

        Intent charge = chargeTile(page);
        assertNotNull(AppHost.describe(page), charge);
        RakutenIdCharge screen = charge(charge, R.id.charge_input_plus_3000);
        Intent next = nextStarted(screen, 8000);

        assertNull(next);
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains("このカードはご利用いただけません。"));
        assertEquals(1200, ChipStore.get().getBalance());
        assertEquals(0, state.findCard(EDY_NO, IDM).chargedTotal);
    }
}
