/*
 * Opens the cash-charge screen signed in, runs the handshake and the chip read, then marks a
 * member mismatch on the screen's view model. A charge request with a password check then starts
 * the login screen, and the test returns from it cancelled. The screen must show the
 * member-mismatch dialog, whose positive button starts the top page. The bridge field is set only
 * by openCashPage, so each test calls it first.
 */
package chargeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * The cash-charge page when the member leaves the charge's password check after another member's sign-in was
 * refused: the "member information does not match" dialog closes to the top page (the first commit's
 * CashChargeWebViewReturnDialogAction).
 */
@RunWith(ManifestProvidersRunner.class)
public class CashChargeMemberMismatchTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        System.setProperty("duc.stub.memberCash", "4300");
        return "2";
    }

    /**
     * Set by openCashPage and used by the test's later messages.
     */
    private EdyToCashChargeCustomWebView.NativeWebViewBridge bridge;

    private EdyToCashChargeCustomWebView openCashPage() throws Exception {
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_cash_charge);
        // Sign-in from the top page's cash-charge entry; the returned intent opens the cash-charge
        // screen.
        Intent cash = signInAndNext(page);
        assertNotNull(cash);
        EdyToCashChargeCustomWebView screen =
                Robolectric.buildActivity(EdyToCashChargeCustomWebView.class, cash).setup().get();
        bridge = (EdyToCashChargeCustomWebView.NativeWebViewBridge) shadowOf((WebView) screen.findViewById(R.id.webview))
                .getJavascriptInterface("EdyToCashNativeWebViewBridge");
        // The handshake gives the app a secret key, which the later replies to the page need.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        String publicKey = java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(rsa.generateKeyPair().getPublic().getEncoded());
        bridge.onMessage("{\"type\":\"request_handshake\",\"payload\":\"" + publicKey + "\"}");
        return screen;
    }

    @Test
    public void leavingThePasswordCheckAfterAMismatchClosesToTheTopPage() throws Exception {
        EdyToCashChargeCustomWebView screen = openCashPage();
        bridge.onMessage("{\"type\":\"request_initialize\"}");
        bridge.onMessage("{\"type\":\"request_charge_screen_info\",\"payload\":{\"edyno\":\"" + TopPageRun.EDY_NO + "\"}}");
        // The charge request needs the card's details from the chip read, so the test waits for
        // them first.
        TopPageRun.waitFor(() -> screen.getChargeModel().getFeliCaDetails() != null);
        // an earlier sign-in of another member was refused (CredentialResultCallback's ValidationException)
        screen.edyToCashChargeViewModel.getIdMismatch().setValue(true);
        // Waits past a full second before the charge's password check signs in again, the same gap
        // the exchange run uses for its password check.
        Thread.sleep(1100);
        // Drains every service started so far, so none of them is taken for one started by the
        // charge.
        while (shadowOf(app).getNextStartedService() != null) {
            // the chip reads' services
        }
        // Asks for a 600 charge with auth mode 2, which goes through the password check's login
        // screen.
        bridge.onMessage("{\"type\":\"request_charge\",\"payload\":{\"auth_mode\":2,\"amount\":600}}");
        // the member leaves the password check's login screen
        waitForLoginScreen(screen);
        // Takes the login screen's request so its request code can be answered.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        // Drops the same start from the plain started-activity queue, so the later
        // getNextStartedActivity returns the intent started after the dialog.
        shadowOf(screen).getNextStartedActivity();
        // Delivers RESULT_CANCELED with no data for the login's request code, as when the member
        // leaves the login screen.
        shadowOf(screen).internalCallDispatchActivityResult(null, login.requestCode, Activity.RESULT_CANCELED, null);
        AppHost.idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(AppHost.describe(screen), dialog);
        // AppHost.describe renders the screen's state, which must include the mismatch text.
        assertTrue(AppHost.describe(screen).contains(screen.getString(R.string.edy_not_match_user_info)));
        // Waits out the app-wide double-tap guard, or the button tap could be ignored.
        Thread.sleep(600);
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();
        // The positive button must start the top page.
        Intent top = shadowOf(screen).getNextStartedActivity();
        assertNotNull(top);
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
    }
}
