package cardpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.card.CardDesignSelect;
import jp.belvevio.edyapp.android.view.card.CardDesignTypeSelect;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import toppage.TopPageParams;
import topmenu.TopPageRun;

/**
 * The card picture as the user reaches it: the member signs in on the top page, which records the device's cards with the design
 * ids the server gives them; a tap on the card tile's picture opens the design type screen; "credit card designs"
 * asks the server for its designs and shows them in the grid; a tap on one and "use" keeps its picture as the card's
 * picture, both screens close with OK, and the top page's card tile shows the new picture.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardPictureTest extends SignInFlow {

    static final String CARD_NO = "3000000000000002";
    static final String CARD_IDM = "FEDCBA9876543210";

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.cardDesigns");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    private TopPage top;
    private Intent typeIntent;
    private ActivityController<CardDesignTypeSelect> typeScreen;

    /** Sign-in on the top page → the card tab → the card tile's picture → the design type screen → this kind's designs. */
    private Intent openDesignsOfKind(int kindButton) throws Exception {
        System.setProperty("duc.stub.cards", TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,"
                + CARD_NO + ":" + CARD_IDM + ":false");
        AppHost.startServer();
        AppDatabaseHelper.Companion.setInstance(null);
        top = signInOnTopPage(TopPageRun.open());
        ((TabLayout) top.findViewById(R.id.top_page_tabs)).getTabAt(TopPageParams.TAB_CARD).select();
        AppHost.idle();

        Thread.sleep(600);
        AppHost.tap(top.findViewById(R.id.pager).findViewById(R.id.card_image));
        typeIntent = shadowOf(top).getNextStartedActivity();
        assertNotNull(AppHost.describe(top), typeIntent);
        assertEquals(CardDesignTypeSelect.class.getName(), typeIntent.getComponent().getClassName());
        typeScreen = Robolectric.buildActivity(CardDesignTypeSelect.class, typeIntent).setup();

        Thread.sleep(600);
        AppHost.tap(typeScreen.get().findViewById(kindButton));
        Intent selectIntent = shadowOf(typeScreen.get()).getNextStartedActivity();
        assertNotNull(AppHost.describe(typeScreen.get()), selectIntent);
        assertEquals(CardDesignSelect.class.getName(), selectIntent.getComponent().getClassName());
        return selectIntent;
    }

    @Test
    public void cardTilePicksACreditDesignAndShowsIt() throws Exception {
        Intent selectIntent = openDesignsOfKind(R.id.btn_card_type_credit);
        CardDesignSelect select = Robolectric.buildActivity(CardDesignSelect.class, selectIntent).setup().get();
        GridView grid = select.findViewById(R.id.gv_card_design);
        for (int i = 0; i < 400 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertEquals(AppHost.describe(select), 2, grid.getAdapter().getCount());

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

        // both screens close with OK, back to the top page
        typeScreen.get().onActivityResult(CardDesignTypeSelect.requestCode, Activity.RESULT_OK, null);
        assertTrue(typeScreen.get().isFinishing());
        shadowOf(top).receiveResult(typeIntent, shadowOf(typeScreen.get()).getResultCode(), null);
        AppHost.idle();
        // the tile's picture: the chosen design in its frame
        ImageView picture = top.findViewById(R.id.pager).findViewById(R.id.card_image);
        assertEquals(0xFFD4AF37, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(20, 10));
    }

    /** A kind the server has no designs for: the load error's button closes the dialog, the screen stays and closes with back. */
    @Test
    public void theLoadErrorOfAKindWithoutDesignsClosesAndLeavesTheScreenUsable() throws Exception {
        System.setProperty("duc.stub.cardDesigns", "credit:201:Navy:1F3A93");
        Intent selectIntent = openDesignsOfKind(R.id.btn_card_type_other);
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        CardDesignSelect select = Robolectric.buildActivity(CardDesignSelect.class, selectIntent).setup().get();
        // the load error's alert: a progress dialog of the screens before may be shown meanwhile
        AlertDialog dialog = null;
        for (int i = 0; i < 400 && dialog == null; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing()) {
                    dialog = (AlertDialog) shown;
                }
            }
        }
        assertNotNull(AppHost.describe(select), dialog);
        // the dialog's one button, the one shown
        android.widget.Button shown = null;
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which).getVisibility() == android.view.View.VISIBLE) {
                shown = dialog.getButton(which);
            }
        }
        assertNotNull(shown);
        Thread.sleep(600);
        AppHost.tap(shown);
        AppHost.idle();

        assertTrue(!dialog.isShowing());
        assertTrue(AppHost.describe(select), !select.isFinishing());
        select.onBackPressed();
        assertTrue(select.isFinishing());
    }
}
