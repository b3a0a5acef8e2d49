/*
 * Opens the cash-charge screen after sign-in, runs the key handshake, then asks for native
 * authentication through the page's bridge. The app shows an offer dialog; the test cancels it
 * without a choice. The reply the app queues for the page is read from the view model, decrypted
 * with the handshake's secret key, and must be a return_native_auth with success false.
 */
package chargeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import java.security.KeyPairGenerator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.charge.CryptoHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * The cash charge's native authentication: the page asks the app for it, the app offers the recommended biometrics; the member
 * closes the offer without a choice (NativeAuthResultListener), and the page is told its native authentication
 * failed.
 */
@RunWith(ManifestProvidersRunner.class)
public class NativeAuthCancelTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        // No stub settings beyond the charge method code are needed here.
        return "2";
    }

    @Test
    public void closingTheBiometricsOfferFailsThePagesNativeAuthentication() throws Exception {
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
        // Without the handshake the app would have no secret key to encrypt the later reply.
        bridge.onMessage("{\"type\":\"request_handshake\",\"payload\":\"" + publicKey + "\"}");
        // Runs the main looper so the handshake is handled before the next message.
        ShadowLooper.idleMainLooper();

        bridge.onMessage("{\"type\":\"request_native_auth\"}");
        // Polls until a dialog is both created and showing, since the offer appears after the
        // request is handled.
        TopPageRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        // cancel() closes the dialog as a back press or outside tap would, so no option is chosen.
        offer.cancel();
        ShadowLooper.idleMainLooper();

        // The reply is read from the view model's post data rather than the WebView, which holds a
        // JSON message whose payload is encrypted.
        JSONObject posted = new JSONObject(screen.edyToCashChargeViewModel.getJavaScriptPostData().getValue());
        String[] payload = posted.getString("payload").split("\\.");
        // The payload's two dot-separated parts go to the AES-GCM decryption with the model's
        // handshake key.
        JSONObject reply = new JSONObject(CryptoHelper.INSTANCE.decryptAesGcm(
                screen.edyToCashChargeViewModel.getEdyToCashChargeModel().secretKey, payload[0], payload[1]));
        assertEquals("return_native_auth", reply.getString("type"));
        // A cancelled offer must report failure, not leave the page waiting.
        assertFalse(reply.getJSONObject("payload").getBoolean("success"));
    }
}
