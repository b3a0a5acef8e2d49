package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.gift.EnaviChargeList;
import jp.belvevio.edyapp.android.view.gift.EnaviChargeListDetail;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import toppage.TopPageParams;

/**
 * J32 as the app starts it: the top page's card-issuer gift menu entry opens the card-issuer gift list, which asks
 * the server for the phone's card and shows it with its gift count; tapping the card opens the card's charge list
 * (EnaviChargeListDetail) for that card.
 */
@RunWith(ManifestProvidersRunner.class)
public class IssuerGiftListTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.issuerGifts");
        if (GiftListFromTopPageTest.signIn != null) {
            GiftListFromTopPageTest.signIn.stop();
            GiftListFromTopPageTest.signIn = null;
        }
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void issuerGiftMenuListsThePhonesCardAndOpensItsCharges() throws Exception {
        System.setProperty("duc.stub.issuerGifts", "3000");
        GiftListFromTopPageTest.prepare();
        TopPage page = AppHost.topPage();

        Intent next = GiftListFromTopPageTest.tapMenu(page, R.string.top_menu_enavi_gift);

        assertNotNull(AppHost.describe(page), next);
        assertEquals(EnaviChargeList.class.getName(), next.getComponent().getClassName());
        EnaviChargeList list = Robolectric.buildActivity(EnaviChargeList.class, next).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        for (int i = 0; i < 400 && (rows.getAdapter() == null || rows.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertNotNull(AppHost.describe(list), rows.getAdapter());
        // the card's row (a signed-out member also gets the sign-in message row)
        int cardRow = -1;
        java.util.List<String> texts = null;
        for (int i = 0; i < rows.getAdapter().getCount() && cardRow < 0; i++) {
            texts = AppHost.texts(rows.getAdapter().getView(i, null, rows));
            if (texts.contains("2000 0000 0000 0001")) {
                cardRow = i;
            }
        }
        assertTrue(String.valueOf(texts), cardRow >= 0);
        // one card-issuer gift waits (the card's two plain gifts are not counted here)
        assertTrue(texts.toString(), texts.contains("1"));

        Thread.sleep(600);
        rows.performItemClick(rows.getAdapter().getView(cardRow, null, rows), cardRow, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();

        assertNotNull(AppHost.describe(list), detail);
        assertEquals(EnaviChargeListDetail.class.getName(), detail.getComponent().getClassName());
        giftmodel.GiftChargeModel.GiftChargeParams args =
                (giftmodel.GiftChargeModel.GiftChargeParams) detail.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(GiftListFromTopPageTest.EDY_NO, args.edyNo);
    }
}
