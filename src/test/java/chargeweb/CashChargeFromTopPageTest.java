/*
 * Follows the top page's cash-charge entry through sign-in to the cash-charge web screen and back.
 * The intent produced after sign-in carries a card-device record with the stub's cash balance, the
 * priority card and the member. Building the screen from that intent loads its page, and a
 * close_webview message with the reason change_charge_method makes the screen start the top page
 * for a charge and finish.
 */
package chargeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.model4.CardDeviceSession;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import toppage.TopPageParams;

/**
 * The top page's cash-charge entry has the member sign in (EDY_TO_CASH); the device's card list with the
 * member's cash balance is read and the cash-charge web screen opens with it and loads its page.
 */
@RunWith(ManifestProvidersRunner.class)
public class CashChargeFromTopPageTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        // The stub's cash balance of 4300 is the value the record's cashBalance must carry.
        System.setProperty("duc.stub.memberCash", "4300");
        return "2";
    }

    @Test
    public void cashChargeEntrySignsInAndOpensTheCashChargePageWithTheBalance() throws Exception {
        TopPage page = AppHost.topPage();
        tapMenu(page, R.string.top_menu_cash_charge);
        // signInAndNext runs the sign-in and returns the next activity started from the top page,
        // or null when none starts.
        Intent cash = signInAndNext(page);

        assertNotNull(AppHost.describe(page), cash);
        assertEquals(EdyToCashChargeCustomWebView.class.getName(), cash.getComponent().getClassName());
        CardDeviceSession.CardDeviceRecord record =
                (CardDeviceSession.CardDeviceRecord) cash.getSerializableExtra("TRANSITION_PARAMETER");
        // Matches the memberCash property set in chargeMethod.
        assertEquals(4300, record.cashBalance);
        assertEquals(EDY_NO, record.priorityEdyNo);
        assertEquals("member0001", record.subject);

        EdyToCashChargeCustomWebView screen =
                Robolectric.buildActivity(EdyToCashChargeCustomWebView.class, cash).setup().get();
        // Lets the screen's queued main-thread work run, so its page load is recorded before the
        // URL is checked.
        AppHost.idle();
        assertEquals(screen.getString(R.string.url_web_edy_to_cash_charge_3_0),
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());

        // the page asks to change the charge method: the screen closes to the top page's charge
        EdyToCashChargeCustomWebView.NativeWebViewBridge bridge = (EdyToCashChargeCustomWebView.NativeWebViewBridge)
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getJavascriptInterface("EdyToCashNativeWebViewBridge");
        // The message is plain JSON, sent without a handshake.
        bridge.onMessage("{\"type\":\"close_webview\",\"payload\":{\"reason\":\"change_charge_method\"}}");
        Intent top = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        TopPageParams.TopPageTransition transition =
                (TopPageParams.TopPageTransition) top.getSerializableExtra(TopPage.EXTRA_TRANSITION);
        assertEquals(TopPageParams.TopPageTransition.TransactionAction.CHARGE, transition.action);
        assertTrue(screen.isFinishing());
    }
}
