package cardpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.charge.CardUtils;
import app.charge.ViewHelpers;
import app.database.AppDatabaseHelper;
import app.edy.account.CardIdentity;
import app.edy.errors.ApplicationShareInfo;
import edy.transaction.store.EdyInfoDao;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.card.CardDesignSelect;
import jp.belvevio.edyapp.android.view.card.CardDesignTypeSelect;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import toppage.TopPageParams;

/**
 * J45 as the app starts it: a tap on a card tile's picture (TopPage's tile listener) opens the design
 * type screen; "credit card designs" asks the server for its designs and shows them in the grid; a tap
 * on one and "use" keeps its picture as the card's picture (the file the card tile shows), and both
 * screens close with OK.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardPictureTest {

    static final String CHIP_NO = "2000000000000001";
    static final String CHIP_IDM = "0123456789ABCDEF";
    static final String CARD_NO = "3000000000000002";
    static final String CARD_IDM = "FEDCBA9876543210";

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void cardTilePicksACreditDesignAndKeepsItForTheCard() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", CHIP_NO + ":" + CHIP_IDM + ":true," + CARD_NO + ":" + CARD_IDM + ":false");
        AppHost.chip("issued", CHIP_NO, CHIP_IDM, 1000);
        DucState state = AppHost.startServer();
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(CARD_NO, CARD_IDM);
        // the design id the server's card list gives the card (as CardUtils.syncDeviceCards stores it)
        String designId = state.findCard(CARD_NO, CARD_IDM).designId;
        EdyInfoDao.update(AppDatabaseHelper.getInstance(context), new CardIdentity(CARD_IDM, CARD_NO, designId, true));

        Activity top = AppHost.settle(TopPage.createIntent(context, new TopPageParams.TopPageTransition(), false));
        assertTrue(AppHost.describe(top), top instanceof TopPage);
        shadowOf(top).clearNextStartedActivities();

        ((TopPage) top).onNumberAction(CARD_NO);
        Intent typeIntent = shadowOf(top).getNextStartedActivity();
        assertNotNull(AppHost.describe(top), typeIntent);
        assertEquals(CardDesignTypeSelect.class.getName(), typeIntent.getComponent().getClassName());
        ActivityController<CardDesignTypeSelect> typeScreen =
                Robolectric.buildActivity(CardDesignTypeSelect.class, typeIntent).setup();

        Thread.sleep(600);
        AppHost.tap(typeScreen.get().findViewById(R.id.btn_card_type_credit));
        Intent selectIntent = shadowOf(typeScreen.get()).getNextStartedActivity();
        assertNotNull(AppHost.describe(typeScreen.get()), selectIntent);
        assertEquals(CardDesignSelect.class.getName(), selectIntent.getComponent().getClassName());

        CardDesignSelect select = Robolectric.buildActivity(CardDesignSelect.class, selectIntent).setup().get();
        GridView grid = select.findViewById(R.id.gv_card_design);
        for (int i = 0; i < 400 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertNotNull(AppHost.describe(select), grid.getAdapter());
        assertEquals(2, grid.getAdapter().getCount());

        // the second credit-card design (Gold, 0xD4AF37)
        Thread.sleep(600);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(AppHost.describe(select), dialog);
        Thread.sleep(600);
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        File kept = context.getFileStreamPath(designId + ".png");
        assertTrue(kept.getPath(), kept.exists());
        Bitmap shown = ViewHelpers.loadIconBitmap(context, designId, false);
        assertEquals(130, shown.getWidth());
        assertEquals(0xFFD4AF37, shown.getPixel(10, 10));

        typeScreen.get().onActivityResult(CardDesignTypeSelect.requestCode, Activity.RESULT_OK, null);
        assertTrue(typeScreen.get().isFinishing());
    }
}
