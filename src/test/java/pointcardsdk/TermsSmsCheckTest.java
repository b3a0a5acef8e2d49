package pointcardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.auth2.ClientIdProviderKt;
import core.PointCardManager;
import core.SdkState;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthActivity;
import jp.co.valvilio.sdtd.pointcard.sdk.WebViewActivity;
import server.duc.DucState;
import server.signin.SignInServer;

/**
 * The point-card SDK's terms page (WebViewActivity, as RPCInitActivity opens it) and the SMS check it starts
 * (SmsAuthActivity with the service's answer): agreeing on the page asks the partner service whether the member
 * needs the check; the member's phone gets a PIN, the PIN checks the phone, and the terms are kept as accepted.
 */
@RunWith(ManifestProvidersRunner.class)
public class TermsSmsCheckTest {
    private static final String PHONE = "09012345678";

    private DucState state;
    private SignInServer signIn;
    private Context app;

    @Before
    public void setUp() throws Exception {
        state = AppHost.startServer();
        signIn = SignInServer.start(SignInServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager keeps the first Application it was asked with (a static): an earlier test's, whose
        // preferences the SMS check's end would then go to
        Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        PointCardManager.instance.setAccessToken(PasswordChargeApi.signIn(app.getString(R.string.service_name) + "/token",
                ClientIdProviderKt.ClientIdProvider(), "edy.member", "pass1234"));
    }

    @After
    public void tearDown() {
        signIn.stop();
        AppHost.stopServer();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void agreeingRunsTheSmsCheckOfTheMembersPhoneAndAcceptsTheTerms() throws Exception {
        Intent terms = new Intent(app, WebViewActivity.class).setData(Uri.parse("https://pointcard.example/sp/inc/app_sdk/tnc2/"))
                .putExtra("rpcsdk.intent.extra.HANDLE_LINKS_EXTERNALLY", true);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // the member agrees on the (outside) page with the mail magazine chosen: the page goes to its completion address
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pointcard.example/sp/inc/app_sdk/tnc/comple?mail_maga=1");
        Intent sms = AppHost.nextStarted(page);
        assertEquals(SmsAuthActivity.class.getName(), sms.getComponent().getClassName());
        assertTrue(SdkState.isMailMagazinePending(app));

        SmsAuthActivity check = Robolectric.buildActivity(SmsAuthActivity.class, sms).setup().get();
        ((EditText) check.findViewById(R.id.sms_auth_phone_input)).setText(PHONE);
        AppHost.tap(check.findViewById(R.id.sms_auth_phone_send));
        waitFor(() -> check.viewPager.getCurrentItem() == 1);
        ((EditText) check.findViewById(R.id.sms_auth_pin_input)).setText(state.pointCard.lastPinTo(PHONE));
        AppHost.tap(check.findViewById(R.id.sms_auth_pin_send));
        waitFor(() -> check.viewPager.getCurrentItem() == 2);
        AppHost.tap(check.findViewById(R.id.sms_auth_complete_ok));
        AppHost.idle();

        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(state.pointCard.member("member-0001").smsChecked);
        assertTrue(SdkState.isActivated(app));
        shadowOf(page).receiveResult(sms, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
