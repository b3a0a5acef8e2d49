/*
 * Follows the top page's point-charge entry through sign-in to the point-charge web screen and
 * back. The intent after sign-in carries the card's Edy number and the member. The screen loads
 * its page into its own WebView and exposes a bridge named NativeWebViewBridge. A close_webview
 * message with the reason change_charge_method starts the top page for a charge and finishes the
 * screen.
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

import app.model4.EdyNoSession;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import toppage.TopPageParams;

/**
 * The top page's point-charge entry has the member sign in (POINT_CHARGE_LOGIN), then opens the
 * point-charge web screen for the chip's card and the member; the screen loads its page.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointChargeFromTopPageTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        // Same charge method code as the cash-charge tests; the point charge needs no cash balance
        // from the stub.
        return "2";
    }

    @Test
    public void pointChargeEntrySignsInAndOpensThePointChargePage() throws Exception {
        TopPage page = AppHost.topPage();
        tapMenu(page, R.string.top_menu_point_charge);
        Intent point = signInAndNext(page);

        assertNotNull(point);
        assertEquals(PointChargeCustomWebView.class.getName(), point.getComponent().getClassName());
        // The record names the chip's card and the signed-in member.
        EdyNoSession.EdyNoRecord record = (EdyNoSession.EdyNoRecord) point.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, record.edyNo);
        assertEquals("member0001", record.subject);

        PointChargeCustomWebView screen = Robolectric.buildActivity(PointChargeCustomWebView.class, point).setup().get();
        // Runs queued main-thread work so the page load is recorded.
        AppHost.idle();
        // The loaded URL must be the point-charge page's string resource.
        assertEquals(screen.getString(R.string.URL_CASH_CHARGE_POINT_CHARGE),
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.appCommon_webView)).getLastLoadedUrl());

        // the page asks to change the charge method: the screen closes to the top page's charge
        PointChargeCustomWebView.NativeWebViewBridge bridge = (PointChargeCustomWebView.NativeWebViewBridge)
                shadowOf((android.webkit.WebView) screen.findViewById(R.id.appCommon_webView)).getJavascriptInterface("NativeWebViewBridge");
        // The plain close message needs no handshake.
        bridge.onMessage("{\"type\":\"close_webview\",\"payload\":{\"reason\":\"change_charge_method\"}}");
        Intent top = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        TopPageParams.TopPageTransition transition =
                (TopPageParams.TopPageTransition) top.getSerializableExtra(TopPage.EXTRA_TRANSITION);
        // CHARGE makes the top page reopen the charge choice.
        assertEquals(TopPageParams.TopPageTransition.TransactionAction.CHARGE, transition.action);
        assertTrue(screen.isFinishing());
    }
}
