package cards;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import app.edy.request.DeviceCardRequests;
import app.model.Envelope;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.setting.PointSetting;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The card details with the phone card's links at the server (a point programme and the online account): the details page
 * opened from the top page, once it holds the device's card list, shows both links, and its point row opens the
 * linked programme's settings (PointSetting) for the card rather than the list to link one.
 */
@RunWith(ManifestProvidersRunner.class)
public class LinkedCardDetailsTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    @Test
    public void theLinkedProgrammesRowOpensItsSettings() throws Exception {
        DucState state = AppHost.startServer();
        DucState.Card card = state.cardByEdyNo(TopPageRun.EDY_NO);
        card.pointIssuerId = "P100";
        card.pointIssuerName = "テストポイント";
        card.pointStatus = "1";
        TopPage page = TopPageRun.open();
        // the device's card list, as the page's flows keep it after the member signs in
        DeviceCardRequests.getDeviceCardInfo(page, page.logic.new CardInfoCallbackBase() {
            @Override
            public void onCardInfoReceived(TopPage topPage, CardGetDeviceCardInfoResultBean result, Context context,
                    CardGetDeviceCardInfoRequestBean request) {
                topPage.logic.handleCardInfo(topPage, result);
            }
        }, null);
        TopPageRun.waitFor(() -> page.pageModel.cardInfo != null);
        Thread.sleep(600);
        page.openEdyHistory();
        DetailsPage details = (DetailsPage) TopPageRun.next(page);

        String shown = AppHost.describe(details);
        assertEquals(shown, true, shown.contains("テストポイント") && shown.contains(details.getString(R.string.cardDetail_rpp_connect)));
        ListView menu = details.findViewById(R.id.details_menu_list);
        Thread.sleep(600);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2); // the point row
        Intent next = AppHost.nextStarted(details);
        assertEquals(PointSetting.class.getName(), next.getComponent().getClassName());
        Envelope.Content content = (Envelope.Content) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(TopPageRun.EDY_NO, content.code);
        assertEquals(TopPageRun.IDM, content.label);
    }
}
