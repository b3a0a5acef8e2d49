package chargeid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.felicanetworks.mfc.ChipStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The charge tile of the top page, for a card whose charge method is the member's card (card token),
 * asks the member to sign in, then opens RakutenIdCharge; the amount charged there is drawn on the member's
 * card chosen for charging and written to the chip, and the top page comes back with the charge's notice.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberIdChargeJobTest extends MemberIdChargeRun {

    @Test
    public void chargeTileSignsInAndChargesTheMemberCard() throws Exception {
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = AppHost.topPage();

        Intent charge = chargeTile(page);
        assertNotNull(AppHost.describe(page), charge);
        RakutenIdCharge screen = charge(charge, R.id.charge_input_plus_5000);
        Intent top = AppHost.startedWithin(screen, 20000);

        assertNotNull(AppHost.describe(screen), top);
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        assertTrue(amount >= 5000);
        assertEquals(1200 + amount, ChipStore.get().getBalance());
        assertEquals(amount, state.findCard(EDY_NO, IDM).chargedTotal);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().contains(String.format(java.util.Locale.JAPAN, "%,d", amount)));
    }
}
