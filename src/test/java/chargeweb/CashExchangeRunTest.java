package chargeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.model4.StatusHistory;
import com.felicanetworks.mfc.ChipStore;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeComplete;
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * The member moves value between the card and the cash balance. The page (outside) agrees a key with the
 * app (its reply reaches the page), asks for the card's details (the app reads the chip) and asks for the exchange with a password check; the
 * app books the payment, takes the value off the chip, has the service grant it to the member's cash balance and
 * opens the complete screen.
 */
@RunWith(ManifestProvidersRunner.class)
public class CashExchangeRunTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        System.setProperty("duc.stub.memberCash", "4300");
        return "2";
    }

    @Test
    public void valueTakenOffTheChipIsGrantedToTheCashBalance() throws Exception {
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_cash_charge);
        Intent cash = signInAndNext(page);
        assertNotNull(cash);
        EdyToCashChargeCustomWebView screen = Robolectric.buildActivity(EdyToCashChargeCustomWebView.class, cash).setup().get();
        EdyToCashChargeCustomWebView.NativeWebViewBridge bridge = (EdyToCashChargeCustomWebView.NativeWebViewBridge)
                shadowOf((WebView) screen.findViewById(R.id.webview)).getJavascriptInterface("EdyToCashNativeWebViewBridge");

        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        String publicKey = java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(rsa.generateKeyPair().getPublic().getEncoded());
        bridge.onMessage("{\"type\":\"request_handshake\",\"payload\":\"" + publicKey + "\"}");
        AppHost.idle();
        // the handshake's reply reaches the page through the observer adapter (FunctionObserver)
        String posted = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastEvaluatedJavascript();
        assertNotNull(posted);
        assertTrue(posted, posted.startsWith("window.postMessage(") && posted.contains("return_handshake"));
        bridge.onMessage("{\"type\":\"request_initialize\"}");
        bridge.onMessage("{\"type\":\"request_charge_screen_info\",\"payload\":{\"edyno\":\"" + TopPageRun.EDY_NO + "\"}}");
        TopPageRun.waitFor(() -> screen.getChargeModel().getFeliCaDetails() != null);
        assertNotNull(screen.getChargeModel().getFeliCaDetails());

        Thread.sleep(1100); // the password check must sign in a second after the first sign-in (auth_time is in seconds)
        while (shadowOf(app).getNextStartedService() != null) {
            // the chip reads' services, not the sign-in's
        }
        bridge.onMessage("{\"type\":\"request_charge\",\"payload\":{\"auth_mode\":2,\"amount\":600}}");
        signInFrom(screen, "pass1234"); // the password check
        Intent[] next = new Intent[1];
        TopPageRun.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);

        assertNotNull(next[0]);
        assertEquals(EdyToCashChargeComplete.class.getName(), next[0].getComponent().getClassName());
        StatusHistory.StatusRecord done = (StatusHistory.StatusRecord) next[0].getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(600, done.code);
        assertTrue(done.enabled); // exchanged
        assertEquals(400L, ChipStore.get().getBalance());
        assertEquals(4900, state.findCard(TopPageRun.EDY_NO, TopPageRun.IDM).memberCash);
    }
}
