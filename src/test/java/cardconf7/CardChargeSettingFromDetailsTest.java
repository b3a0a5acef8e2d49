package cardconf7;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import chargeconfig.ChargeConfigModel;
import chargemethod.CardWithoutChargeMethod;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * J16, physical-card path: the top page's details link of a card held besides the phone's chip opens the details
 * page; its charge-setting row (the card has no charge method) opens ChargeConfigUnset for that card, and with the
 * member signed in the member's card becomes the card's charge method at the server.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardChargeSettingFromDetailsTest extends SignInFlow {

    static final String CARD_NO = "9876543210980016";

    @After
    public void stop() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void j16_detailsRowOfACardSetsTheMembersCardAsItsChargeMethod() throws Exception {
        System.setProperty("duc.stub.cards", TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,"
                + CARD_NO + ":012E3C4D5E6F0016:false");
        System.setProperty("duc.stub.chargeMethod", "-1");
        DucState state = AppHost.startServer();
        AppDatabaseHelper.Companion.setInstance(null);
        signIn();
        TopPage page = TopPageRun.open();
        TopPageRun.waitFor(() -> page.pageModel.cardInfo != null);
        // the card as the app records it when it reads it on the NFC reader
        CardDetails read = new CardDetails();
        read.edyNo = CARD_NO;
        read.issuerId = "012E3C4D5E6F0016";
        CardUtils.saveCardToken(app, read, false);

        Thread.sleep(600);
        page.onTertiaryAction(CARD_NO);
        DetailsPage details = (DetailsPage) TopPageRun.next(page);
        ListView menu = details.findViewById(R.id.details_menu_list);
        Thread.sleep(600);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        Intent unsetIntent = AppHost.nextStarted(details);
        assertEquals(ChargeConfigUnset.class.getName(), unsetIntent.getComponent().getClassName());
        assertEquals(CARD_NO, ((ChargeConfigModel.UnsetTransitionData)
                unsetIntent.getSerializableExtra("TRANSITION_PARAMETER")).edyNo);

        ChargeConfigUnset unset = Robolectric.buildActivity(ChargeConfigUnset.class, unsetIntent).setup().get();
        CardWithoutChargeMethod.tap(unset, R.id.chargeSettingButton);
        ChargeConfigInfoConfirm confirm = Robolectric.buildActivity(ChargeConfigInfoConfirm.class,
                AppHost.nextStarted(unset)).setup().get();
        CardWithoutChargeMethod.tap(confirm, R.id.confirm_btn);
        Intent complete = AppHost.nextStarted(confirm);

        assertEquals(ChargeConfigRakutenIdWithLockComplete.class.getName(), complete.getComponent().getClassName());
        DucState.Card card = state.cardByEdyNo(CARD_NO);
        assertEquals("2", card.chargeMethod);
        assertEquals(card.memberCards.get(0).token, card.selectedMemberCardToken);
    }
}
