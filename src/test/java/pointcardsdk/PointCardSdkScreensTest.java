/*
 * Runs the point-card SDK's activities in Robolectric against the local sign-in and app servers,
 * with the member's points, banners and campaign list fed in through duc.stub system properties.
 * setUp sets those properties, starts both servers and then signs in, giving the token to
 * PointCardManager so that the SDK calls in the tests are made for that member. tearDown stops the
 * servers and clears the properties. Screens that load over the network are checked through
 * waitFor, which polls a condition while driving the main looper, and keep presets the SDK's
 * stored flags. The limited-time points test calls the client's response parser directly, without
 * any screen.
 */
package pointcardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.auth2.ClientIdProviderKt;
import core.BarcodeInfo;
import core.PointCardManager;
import core.SdkState;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.co.valvilio.sdtd.pointcard.sdk.RPCBannerFragment;
import jp.co.valvilio.sdtd.pointcard.sdk.RPCBarcodeActivity;
import jp.co.valvilio.sdtd.pointcard.sdk.RPCInitActivity;
import jp.co.valvilio.sdtd.pointcard.sdk.RPCServiceCampaignActivity;
import jp.co.valvilio.sdtd.pointcard.sdk.WebViewActivity;
import server.duc.DucState;
import server.signin.SignInServer;

/**
 * The point-card SDK's screens (started from inside the SDK: here with the intents its code gives them), on the
 * member's token from the sign-in stand-in and the partner service of the server replacement: the set-up screen
 * checks the member and opens the card with the barcode the service issued; the card shows the member's points and
 * its refresh asks the barcode again; its menu opens the campaign list; the banner strip loads the banners.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointCardSdkScreensTest {
    /**
     * Member number that state.pointCard uses to key the barcodes and member records checked
     * below.
     */
    private static final String MEMBER = "member-0001";

    private DucState state;
    private SignInServer signIn;
    private Context app;

    @Before
    public void setUp() throws Exception {
        System.setProperty("duc.stub.memberPoints", "1200");
        System.setProperty("duc.stub.limitedPoints", "300");
        // Banners are separated by ';' and their fields by '~'; the second banner carries a fourth
        // field that the first one lacks.
        System.setProperty("duc.stub.pointCardBanners", "http://127.0.0.1:18080/web/b1.png~http://127.0.0.1:18080/web/c1~1;"
                + "http://127.0.0.1:18080/web/b2.png~http://127.0.0.1:18080/web/c2~2~夏のキャンペーン");
        System.setProperty("duc.stub.pointCardCampaigns", "ポイント2倍~http://127.0.0.1:18080/web/c1;秋のキャンペーン~http://127.0.0.1:18080/web/c2");
        state = AppHost.startServer();
        signIn = SignInServer.start(SignInServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        // the app holding the SDK hands it the signed-in member's token
        PointCardManager.instance.setAccessToken(PasswordChargeApi.signIn(app.getString(R.string.service_name) + "/token",
                ClientIdProviderKt.ClientIdProvider(), "edy.member", "pass1234"));
    }

    @After
    public void tearDown() {
        signIn.stop();
        AppHost.stopServer();
        for (String name : new String[]{"memberPoints", "limitedPoints", "pointCardBanners", "pointCardCampaigns"}) {
            System.clearProperty("duc.stub." + name);
        }
    }

    /**
     * Polls up to 500 times, and each round advances the main looper 20 ms and sleeps 20 ms, so a
     * condition gets about 20 seconds. The final assert fails the test if the condition is still
     * false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes true under "<package>.rpc.<key>" in the preferences file named after the package, the
     * same file and key form from which the first test reads user_info_checked.
     */
    private void keep(String key) {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getPackageName() + ".rpc." + key, true).apply();
    }

    @Test
    public void setUpChecksTheMemberAndOpensTheCardWithTheBarcodeTheServiceIssued() throws Exception {
        // With the guide and terms flags already set, the only start this test expects from the
        // init screen is RPCBarcodeActivity.
        keep("user_guide_shown");
        keep("terms_conditions");
        RPCInitActivity init = Robolectric.buildActivity(RPCInitActivity.class, new Intent(app, RPCInitActivity.class))
                .setup().get();

        Intent next = AppHost.nextStarted(init);
        assertEquals(RPCBarcodeActivity.class.getName(), next.getComponent().getClassName());
        // The barcode the SDK stored must be the one the server issued for MEMBER.
        assertEquals(state.pointCard.barcode(MEMBER), SdkState.getBarcode(app));
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(app.getPackageName() + ".rpc.user_info_checked", false));
    }

    @Test
    public void aTurnWhileTheMemberIsCheckedStillOpensTheCard() throws Exception {
        keep("user_guide_shown");
        keep("terms_conditions");
        ActivityController<RPCInitActivity> init = Robolectric.buildActivity(RPCInitActivity.class,
                new Intent(app, RPCInitActivity.class)).create().start().resume();

        // the phone turns while the member check is under way: the screen is made again
        init.recreate();

        // Reads the started intent from the recreated activity, so the member check begun before
        // the turn must still lead to the card.
        Intent next = AppHost.nextStarted(init.get());
        assertEquals(RPCBarcodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cardShowsThePointsRefreshesTheBarcodeAndOpensTheCampaigns() throws Exception {
        // Seeds the SDK state, before the screen is built, with a card on the server's barcode for
        // MEMBER, rank 3 and usable points.
        BarcodeInfo card = new BarcodeInfo();
        card.status = 1;
        card.barcode = state.pointCard.barcode(MEMBER);
        card.rank = 3;
        card.pointsUsable = true;
        SdkState.storeBarcode(app, card);
        RPCBarcodeActivity screen = Robolectric.buildActivity(RPCBarcodeActivity.class,
                new Intent(app, RPCBarcodeActivity.class)).setup().get();
        TextView usable = screen.findViewById(R.id.rpcsdk_usable_points_value);
        // 1,500 is the sum of the 1200 and 300 points set in setUp, written with a thousands
        // separator.
        waitFor(() -> "1,500".equals(usable.getText().toString()));
        assertTrue(AppHost.texts(screen.getWindow().getDecorView()).contains("ゴールド会員"));

        // the service reissued the card's barcode: the card's refresh shows the new one
        state.pointCard.member(MEMBER).barcode = "2911112222333344";
        AppHost.tap(screen.findViewById(R.id.rpcsdk_refresh_icon));
        TextView number = screen.findViewById(R.id.rpcsdk_barcode_number);
        // The new 16-digit barcode 2911112222333344 appears as four groups of four digits, 2911
        // 1122 2233 3344, with four spaces between groups.
        waitFor(() -> "2911    1122    2233    3344".equals(number.getText().toString()));

        // clickMenuItem returns false when the menu has no such item, so this assert checks that
        // the campaigns item exists as well as firing it.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_campaigns));
        Intent campaigns = shadowOf(screen).getNextStartedActivity();
        RPCServiceCampaignActivity list = Robolectric.buildActivity(RPCServiceCampaignActivity.class, campaigns).setup().get();
        ListView rows = list.findViewById(R.id.rpcsdk_campaign_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Taps position 1, the second campaign, so the page it opens must carry that campaign's
        // URL and title from the campaigns property.
        rows.performItemClick(rows, 1, 1);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/web/c2", page.getDataString());
        assertEquals("秋のキャンペーン", page.getStringExtra("rpcsdk.intent.extra.TITLE"));
    }

    /**
     * The listeners do nothing because only parsing runs here; a result_code of "1" in the data
     * array must make parseResponse throw VolleyError.
     */
    @Test(expected = VolleyError.class)
    public void limitedTimePointsWithAnErrorResultCodeAreAnError() throws Exception {
        PointCardManager.instance.client().getLimitedTimePoint(r -> { }, e -> { })
                .parseResponse("{\"data\": [{\"result_code\": \"1\"}]}");
    }

    @Test
    public void bannerStripLoadsTheBannersOnceOnline() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RPCBannerFragment banner = new RPCBannerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();

        // two banners, with the last one before the first and the first after the last for the round run
        waitFor(() -> banner.adapter.getCount() == 4);
        // Position 0 holds the copy of the last banner, so the first real banner is at position 1.
        assertEquals(1, banner.viewPager.getCurrentItem());
    }
}
