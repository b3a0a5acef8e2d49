/*
 * Signs in from the top page's point-charge menu item and checks the programme status reported
 * when the card is linked to a programme other than the service's own. The TopPageSignIn base
 * provides the server state, the sign-in and the next started intent, while this class sets only
 * the charge method and the card's programme.
 */
package pointcharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

import chargeparams.PointChargeTransition;
import chargeweb.TopPageSignIn;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import point.linkage.ActivePointStatus;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Before the point charge opens, the top page checks the card's point programme at the service
 * (PointCheckFragment → ActivePointCheckListener); the charge screen gets that status.
 */
@RunWith(ManifestProvidersRunner.class)
public class ActivePointCheckTest extends TopPageSignIn {

    /**
     * Supplies "2" as the charge method to the TopPageSignIn base, the same value the other
     * point-charge tests give.
     */
    @Override
    protected String chargeMethod() {
        return "2";
    }

    @Test
    public void pointChargeOpensWithTheCardsCheckedProgramme() throws Exception {
        DucState.Card card = state.findCard(TopPageRun.EDY_NO, TopPageRun.IDM);
        // The service's programme is P400 while the card holds P100, and that mismatch must come
        // out as SET_OTHER.
        state.rakutenPointIssuer = "P400";
        card.pointIssuerId = "P100"; // linked to another programme
        card.pointIssuerName = "Other points";
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_point_charge);

        Intent charge = signInAndNext(page);

        PointChargeTransition.Parameter params =
                (PointChargeTransition.Parameter) charge.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(ActivePointStatus.SET_OTHER, params.pointStatus);
        // The status must be passed to the charge screen and also kept in the top page's model.
        assertEquals(ActivePointStatus.SET_OTHER, page.pageModel.activePointParams.status);
    }
}
