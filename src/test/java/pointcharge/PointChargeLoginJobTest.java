package pointcharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import chargeweb.TopPageSignIn;
import com.felicanetworks.mfc.ChipStore;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.PointCharge;
import jp.belvevio.edyapp.android.view.charge.PointChargeRakutenIdInput;
import jp.belvevio.edyapp.android.view.charge.PointChargeRakutenIdSelect;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.IdSelectModel;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The native point charge: the member ID select hands the card to the login, the member signs in, the
 * card is linked to the member's points and the point charge opens; the points typed there are charged to
 * the chip and the top page shows the charge.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointChargeLoginJobTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        return "2";
    }

    @Test
    public void memberLinksTheCardAndChargesPoints() throws Exception {
        DucState.Card card = state.findCard(TopPageRun.EDY_NO, TopPageRun.IDM);
        state.rakutenPointIssuer = "P400";
        state.pointIssuers.put("P400", "会員IDのポイント");
        card.memberPoints = 3000;
        TopPage page = TopPageRun.open(); // the chip is read: balance 1,000 yen

        IdSelectModel.Parameter select = new IdSelectModel.Parameter();
        select.cardNumber = TopPageRun.EDY_NO;
        Intent selectIntent = new Intent(page, PointChargeRakutenIdSelect.class).putExtra("TRANSITION_PARAMETER", select);
        PointChargeRakutenIdSelect selectScreen = Robolectric.buildActivity(PointChargeRakutenIdSelect.class, selectIntent).setup().get();
        PointChargeRakutenIdInput input = (PointChargeRakutenIdInput) TopPageRun.start(
                shadowOf(selectScreen).getNextStartedActivity());
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(input.findViewById(R.id.button_login));
        Login login = loginScreenOf(input);
        while (shadowOf(app).getNextStartedService() != null) {
            // the chip read started the chip library's services: not the sign-in's
        }
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        Intent chargeIntent = AppHost.startedWithin(input, 20000);
        assertEquals(AppHost.describe(input), PointCharge.class.getName(), chargeIntent.getComponent().getClassName());
        assertEquals("P400", card.pointIssuerId);

        PointCharge charge = (PointCharge) TopPageRun.start(chargeIntent);
        ((EditText) charge.findViewById(R.id.pcif_charge_point_input)).setText("2000");
        Thread.sleep(600);
        AppHost.tap(charge.findViewById(R.id.pcif_charge_button));
        Intent top = AppHost.startedWithin(charge, 20000);

        assertNotNull(AppHost.describe(charge), top);
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        assertEquals(3000L, ChipStore.get().getBalance());
        assertEquals(1000, card.memberPoints);
        assertEquals(charge.getString(R.string.pcrg_finish_charge_toast, "2,000"), ShadowToast.getTextOfLatestToast());
    }
}
