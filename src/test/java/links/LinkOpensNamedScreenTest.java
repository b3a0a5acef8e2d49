package links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import app.dialog.StandardAlertDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import app.model.Envelope;
import app.model4.EdyNoSession;
import app.state.PersistedState;
import chargeweb.TopPageSignIn;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.activity.NotificationExecuteDummyActivity;
import jp.belvevio.edyapp.android.view.charge.CreditCardCharge;
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView;
import jp.belvevio.edyapp.android.view.gift.GiftChargeList;
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity;
import jp.belvevio.edyapp.android.view.setting.NotificationSetting;
import app.model.SessionHolder;
import jp.belvevio.edyapp.android.view.setting.PointSetting;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardFragment;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardNotLoggedInFragment;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import toppage.TopPageParams;
import toppage.TopPageParams.TopPageTransition.TransactionType;

/**
 * A link (edylink://apptop/…, handed to Start by EdyLinkReceiver) or a notification tap opens the top page,
 * which then opens what the link names through its own entries, once its chip is read.
 */
@RunWith(ManifestProvidersRunner.class)
public class LinkOpensNamedScreenTest extends TopPageSignIn {

    static final String EDY_NO = "2000000000000001";

    /** The card charges by credit card. */
    @Override
    protected String chargeMethod() {
        return "0";
    }

    @Test
    public void aGiftLinkThroughStartOpensTheGiftList() throws Exception {
        // a fresh install: no RSP gift to recover at start
        AppPrefs.PrefKey.AUTO_RSP_GIFT_RECOVERY_STATUS.getManipulator().set(new PersistedState(),
                AppPrefs.getInstance(RuntimeEnvironment.getApplication()));
        Intent link = new Intent(RuntimeEnvironment.getApplication(), Start.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("edylink://apptop/gift"));
        Start start = Robolectric.buildActivity(Start.class, link).setup().get();
        AppHost.idle();
        closeRootNotice(start);
        for (int i = 0; i < 200 && !start.launcher.getStarted(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent top = AppHost.nextStarted(start);
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());

        TopPage page = Robolectric.buildActivity(TopPage.class, top).setup().get();
        Intent gift = AppHost.nextStarted(page);
        assertEquals(GiftChargeList.class.getName(), gift.getComponent().getClassName());
        assertNotNull(gift.getSerializableExtra("TRANSITION_PARAMETER"));
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() throws Exception {
        // charge (apptop/charge, actop/initBank): the charge tile's path, the card's charge method's screen
        Intent charge = AppHost.nextStarted(topPageFor(TransactionType.CHARGE));
        assertEquals(CreditCardCharge.class.getName(), charge.getComponent().getClassName());

        // a charge notification (NotificationExecuteDummyActivity, mode 4) goes the same way
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotificationExecuteDummyActivity.class)
                .putExtra("NOTIFICATION_EXECUTE_MODE", 4).putExtra("edyNo", EDY_NO);
        NotificationExecuteDummyActivity relay =
                Robolectric.buildActivity(NotificationExecuteDummyActivity.class, tap).setup().get();
        Intent top = AppHost.nextStarted(relay);
        TopPage fromNotice = Robolectric.buildActivity(TopPage.class, top).setup().get();
        assertEquals(CreditCardCharge.class.getName(), AppHost.nextStarted(fromNotice).getComponent().getClassName());

        // rspexchange: the member signs in, then the point-charge page for the chip's card
        Intent pointCharge = signInAndNext(topPageFor(TransactionType.POINT_CHARGE));
        assertNotNull(pointCharge);
        assertEquals(PointChargeCustomWebView.class.getName(), pointCharge.getComponent().getClassName());
        assertEquals(EDY_NO, ((EdyNoSession.EdyNoRecord) pointCharge.getSerializableExtra("TRANSITION_PARAMETER")).edyNo);

        // point: the point programmes of the chip's card
        Intent point = AppHost.nextStarted(topPageFor(TransactionType.POINT_SETTING));
        assertEquals(PointSetting.class.getName(), point.getComponent().getClassName());
        assertEquals(EDY_NO, ((Envelope.Content) point.getSerializableExtra("TRANSITION_PARAMETER")).code);

        // notification: the notification settings
        Intent notice = AppHost.nextStarted(topPageFor(TransactionType.NOTIFICATION));
        assertEquals(NotificationSetting.class.getName(), notice.getComponent().getClassName());
        assertEquals(EDY_NO, ((SessionHolder.Payload) notice.getSerializableExtra("TRANSITION_PARAMETER")).token.getLabel());

        // reo: the online account's link (read the chip, then the member's sign-in)
        Intent reo = AppHost.nextStarted(topPageFor(TransactionType.REO));
        assertEquals(RppTransparentActivity.class.getName(), reo.getComponent().getClassName());

        // edycard: the card tab, nothing else opened
        TopPage card = topPageFor(TransactionType.EDY_CARD);
        assertEquals(null, AppHost.startedWithin(card, 2000));
        assertEquals(TopPageParams.TAB_CARD, card.pageModel.tab);
        // the member signed in above: the card tab's cards (its login prompt when signed out)
        Fragment tab = card.getSupportFragmentManager().findFragmentById(R.id.top_page_container);
        assertTrue(String.valueOf(tab), tab instanceof TabCardFragment || tab instanceof TabCardNotLoggedInFragment);
    }

    @Test
    public void aLinkToTheOpenTopPageOpensItsScreenToo() throws Exception {
        // the page is open (clear-top, single-top): the link's transition arrives as a new intent
        org.robolectric.android.controller.ActivityController<TopPage> controller = Robolectric.buildActivity(
                TopPage.class, TopPage.createIntent(RuntimeEnvironment.getApplication(), new TopPageParams.Builder(), false));
        TopPage page = controller.setup().get();
        assertEquals(null, AppHost.startedWithin(page, 2000));

        TopPageParams.Builder gift = new TopPageParams.Builder();
        gift.type = TransactionType.GIFT;
        controller.newIntent(TopPage.createIntent(RuntimeEnvironment.getApplication(), gift, false));
        assertEquals(GiftChargeList.class.getName(), AppHost.nextStarted(page).getComponent().getClassName());
    }

    /** The top page the previous link opened. */
    private TopPage previous;

    /**
     * The top page as Start's default route opens it for a link of this kind; the page the previous link opened is
     * left (its requests for the member's state, under way, are dropped).
     */
    private TopPage topPageFor(TransactionType type) {
        if (previous != null) {
            previous.finish();
        }
        ApplicationShareInfo.getInstance().entries.clear();
        TopPageParams.Builder transition = new TopPageParams.Builder();
        transition.type = type;
        return previous = Robolectric.buildActivity(TopPage.class,
                TopPage.createIntent(RuntimeEnvironment.getApplication(), transition, false)).setup().get();
    }

    /** Start's one-time root notice (on a host with an executable su), closed as the user does. */
    private static void closeRootNotice(Start start) {
        String notice = start.getString(R.string.str_root_detected_description);
        for (Fragment f : start.getSupportFragmentManager().getFragments()) {
            if (f instanceof StandardAlertDialogFragment) {
                AlertDialog dialog = (AlertDialog) ((StandardAlertDialogFragment) f).getDialog();
                if (AppHost.texts(dialog.getWindow().getDecorView()).contains(notice)) {
                    AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                    AppHost.idle();
                }
            }
        }
    }
}
