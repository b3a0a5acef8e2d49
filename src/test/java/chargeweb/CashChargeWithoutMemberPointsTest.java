package chargeweb;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * The cash charge after sign-in when the card list carries no points or cash of the member (the card is on
 * another member's My Page): TopPageLoginCallback's card-list step shows the notice and opens no charge screen.
 */
@RunWith(ManifestProvidersRunner.class)
public class CashChargeWithoutMemberPointsTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        return "2";
    }

    @Test
    public void withoutTheMembersPointInfoNoCashChargeOpens() throws Exception {
        state.findCard(EDY_NO_OF_RUN, TopPageRun.IDM).myPageMember = "member-other";
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_cash_charge);
        Intent next = signInAndNext(page);

        assertNull(AppHost.describe(page), next);
        String title = page.getString(R.string.top_cash_charge_no_point_title);
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains(title));
    }

    private static final String EDY_NO_OF_RUN = TopPageRun.EDY_NO;
}
