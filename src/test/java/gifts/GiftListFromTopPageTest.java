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
import jp.belvevio.edyapp.android.view.gift.GiftChargeList;
import jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import toppage.TopPageParams;

/**
 * J31 as the app starts it: the top page's gift menu entry opens the gift list, which asks the server for the
 * phone's card and shows it with the number of gifts waiting; tapping the card opens the card's gift list
 * (GiftChargeListDetail) for that card.
 */
@RunWith(ManifestProvidersRunner.class)
public class GiftListFromTopPageTest {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    static server.signin.SignInServer signIn;

    @After
    public void tearDown() {
        AppHost.stopServer();
        if (signIn != null) {
            signIn.stop();
            signIn = null;
        }
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** Taps the top page's menu entry with this title; the screen it started. */
    static Intent tapMenu(TopPage page, int title) throws InterruptedException {
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        MenuItem entry = null;
        for (int i = 0; i < menu.size(); i++) {
            if (page.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                entry = menu.getItem(i);
            }
        }
        assertNotNull("menu entry not offered: " + page.getString(title), entry);
        Thread.sleep(600);
        page.onOptionsItemSelected(entry);
        return shadowOf(page).getNextStartedActivity();
    }

    static void prepare() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        AppHost.startServer();
        // the member sign-in service the gift list asks whether a member is signed in
        signIn = server.signin.SignInServer.start(server.signin.SignInServer.DEFAULT_PORT);
        new r10.one.auth.ServiceCacheInitializer().create((android.app.Application) context);
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
    }

    @Test
    public void giftMenuListsThePhonesCardAndOpensItsGifts() throws Exception {
        prepare();
        TopPage page = AppHost.topPage();

        Intent next = tapMenu(page, R.string.top_menu_gift);

        assertNotNull(AppHost.describe(page), next);
        assertEquals(GiftChargeList.class.getName(), next.getComponent().getClassName());
        GiftChargeList list = Robolectric.buildActivity(GiftChargeList.class, next).setup().get();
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
        assertTrue(texts.toString(), texts.contains("2"));

        Thread.sleep(600);
        rows.performItemClick(rows.getAdapter().getView(cardRow, null, rows), cardRow, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();

        assertNotNull(AppHost.describe(list), detail);
        assertEquals(GiftChargeListDetail.class.getName(), detail.getComponent().getClassName());
        transition.GiftDetailArgs.GiftDetailTransition args =
                (transition.GiftDetailArgs.GiftDetailTransition) detail.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, args.edyNo);
    }
}
