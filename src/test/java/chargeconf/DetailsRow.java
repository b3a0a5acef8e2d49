package chargeconf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;

import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import login.SignInFlow;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The phone's chip and a card of the device at the server replacement; the card's details page opened from the
 * top page and its charge-setting row tapped.
 */
public abstract class DetailsRow extends SignInFlow {

    static final String CARD_NO = "9876543210980016";
    static final String CARD_IDM = "012E3C4D5E6F0016";

    @After
    public void stop() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    /** The phone's chip and a card of the device at the server replacement. */
    static DucState startServer() throws Exception {
        System.setProperty("duc.stub.cards", TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,"
                + CARD_NO + ":" + CARD_IDM + ":false");
        DucState state = AppHost.startServer();
        AppDatabaseHelper.Companion.setInstance(null);
        return state;
    }

    /**
     * Opens the top page, where the member signs in (the page then asks the device's card list: each card's charge
     * setting and credit-card availability, and records the device's cards), then the details page of the card edyNo
     * from its details link, and taps the details menu's charge-setting row; the details page.
     */
    DetailsPage openDetails(String edyNo) throws Exception {
        TopPage page = signInOnTopPage(TopPageRun.open());
        Thread.sleep(600);
        page.onTertiaryAction(edyNo);
        DetailsPage details = (DetailsPage) TopPageRun.next(page);
        ListView menu = details.findViewById(R.id.details_menu_list);
        Thread.sleep(600);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        return details;
    }

    /** The screen the charge-setting row of the card's details page starts. */
    Intent tapChargeSettingRow(String edyNo) throws Exception {
        return AppHost.nextStarted(openDetails(edyNo));
    }
}
