/*
 * Opens PointChargeExplain directly on a top page, taps its login button and checks that it hands
 * off to the member-ID input screen with the card number and the programme status. The card is put
 * on the same P400 programme the service uses, so the status expected is SET_RAKUTEN. The
 * TopPageSignIn base provides the server state and the servers.
 */
package pointcharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import chargeweb.TopPageSignIn;
import exchangemodel.PointChargeModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.PointChargeRakutenIdInput;
import jp.belvevio.edyapp.android.view.rspexchange.PointChargeExplain;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.IdInputModel;
import point.linkage.ActivePointStatus;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The point charge's explanation checks the card's point programme at the service; for a card on the
 * member-ID programme with no shared member ID on the device, the member types the ID (the point charge's login).
 */
@RunWith(ManifestProvidersRunner.class)
public class PointChargeExplainJobTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        return "2";
    }

    @Test
    public void explanationChecksTheProgrammeAndOpensTheLogin() throws Exception {
        DucState.Card card = state.findCard(TopPageRun.EDY_NO, TopPageRun.IDM);
        state.rakutenPointIssuer = "P400";
        // The card and the service share P400, the case that must yield SET_RAKUTEN in the login's
        // parameter.
        card.pointIssuerId = "P400";
        TopPage page = TopPageRun.open();
        PointChargeModel.Params params = new PointChargeModel.Params();
        params.cardId = TopPageRun.EDY_NO;
        params.idm = TopPageRun.IDM;
        // The top page is the context that starts the explanation, and params carry only the card
        // number and the IDm.
        PointChargeExplain explain = Robolectric.buildActivity(PointChargeExplain.class,
                new Intent(page, PointChargeExplain.class).putExtra("TRANSITION_PARAMETER", params)).setup().get();

        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(explain.findViewById(R.id.pch_btn_login));
        // Waits up to 20000 ms for a start, because the programme check at the service comes
        // before the login opens; a null result means nothing started, and the next assert then
        // prints the screen.
        Intent login = AppHost.startedWithin(explain, 20000);

        assertNotNull(AppHost.describe(explain), login);
        assertEquals(PointChargeRakutenIdInput.class.getName(), login.getComponent().getClassName());
        IdInputModel.Parameter input = (IdInputModel.Parameter) login.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(TopPageRun.EDY_NO, input.cardNumber);
        assertEquals(ActivePointStatus.SET_RAKUTEN, input.state);
        // The explanation must have closed itself after starting the login.
        assertTrue(explain.isFinishing());
    }
}
