/*
 * Signs a member in for the cash charge against stub cards set through system properties, then
 * checks two results. One test drives the cash-charge screen's JavaScript bridge through a key
 * handshake and an initialize request, then decrypts the app's reply to see which cards may take a
 * cash charge. The other saves a read card and follows a card tile's details link to the details
 * page. The stub settings in chargeMethod and the member binding in the @Before method are in
 * place before either test signs in.
 */
package chargeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.security.KeyPairGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.charge.CardUtils;
import app.charge.CryptoHelper;
import edy.member.state.CardStatusHolder;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.testing.AppHost;
import payment.model.ChargeSetting;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeCustomWebView;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * The cash charge with the member's NFC cards. The cash-charge page's "request_initialize" has the app ask the service which
 * of the cards' issuers take charges from the cash balance (card_check_edy_issuer_type); the page's answer
 * (return_initialize) carries that per card. The device's card list read after the member's sign-in stays on the
 * top page (CardInfoFlow.handleCardInfo): a card tile's details link hands the card's charge setting from it on.
 */
@RunWith(ManifestProvidersRunner.class)
public class CashChargeCardListTest extends TopPageSignIn {
    /**
     * Edy numbers of the two extra cards; NFC_REFUSED is also handed to the stub as the card whose
     * cash charge is refused.
     */
    static final String NFC_OK = "3000000000000002";
    static final String NFC_REFUSED = "3000000000000003";

    @Override
    protected String chargeMethod() {
        // System properties are set here, before the charge method code is returned, so the stub
        // has the member's cash and the card list when the sign-in runs.
        System.setProperty("duc.stub.memberCash", "4300");
        // Comma-separated card entries of the form edyNo:idm:flag; the flag is true only for the
        // run's own card and false for both extra cards.
        System.setProperty("duc.stub.cards", TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,"
                + NFC_OK + ":0123456789ABCD02:false," + NFC_REFUSED + ":0123456789ABCD03:false");
        System.setProperty("duc.stub.cashChargeRefused", NFC_REFUSED);
        return "2";
    }

    /**
     * Binds both extra cards to the same member as the sign-in, so they belong to the signed-in
     * member's card list.
     */
    @Before
    public void nfcCardsOfTheMember() {
        state.findCard(NFC_OK, "0123456789ABCD02").myPageMember = "member0001";
        state.findCard(NFC_REFUSED, "0123456789ABCD03").myPageMember = "member0001";
    }

    /**
     * System properties are JVM-wide, so the refused-card setting is cleared after each test to
     * keep it from reaching later tests.
     */
    @After
    public void clear() {
        System.clearProperty("duc.stub.cashChargeRefused");
    }

    /**
     * Expects exactly two cards in the initialize answer, with only NFC_OK enabled.
     */
    @Test
    public void theInitializeAnswerTellsWhichNfcCardsTakeACashCharge() throws Exception {
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_cash_charge);
        Intent cash = signInAndNext(page);
        assertNotNull(cash);
        EdyToCashChargeCustomWebView screen = Robolectric.buildActivity(EdyToCashChargeCustomWebView.class, cash).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        EdyToCashChargeCustomWebView.NativeWebViewBridge bridge = (EdyToCashChargeCustomWebView.NativeWebViewBridge)
                shadowOf(web).getJavascriptInterface("EdyToCashNativeWebViewBridge");
        // A fresh 2048-bit RSA public key, sent URL-safe Base64 without padding, starts the
        // handshake; the app keeps a secret key from it that encrypts every later reply.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        bridge.onMessage("{\"type\":\"request_handshake\",\"payload\":\"" + java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(rsa.generateKeyPair().getPublic().getEncoded()) + "\"}");
        bridge.onMessage("{\"type\":\"request_initialize\"}");

        JSONObject[] answer = new JSONObject[1];
        // The single-element array lets the lambda store the decoded message while polling; the
        // wait ends only on a return_initialize message, so the handshake's own reply is skipped.
        TopPageRun.waitFor(() -> (answer[0] = posted(screen, web)) != null && "return_initialize".equals(answer[0].optString("type")));
        assertNotNull(answer[0]);
        assertEquals("return_initialize", answer[0].getString("type"));
        JSONArray cards = answer[0].getJSONObject("payload").getJSONArray("edy_cards");
        assertEquals(cards.toString(), 2, cards.length());
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            // Each card's is_charge_enabled must equal whether its number is NFC_OK, so
            // NFC_REFUSED and any other listed card must come back false.
            assertEquals(card.toString(), NFC_OK.equals(card.getString("edyno")), card.getBoolean("is_charge_enabled"));
        }
    }

    @Test
    public void theCardListReadAtSignInGivesTheCardTilesDetailsItsChargeSetting() throws Exception {
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_cash_charge);
        assertNotNull(signInAndNext(page));
        CardDetails read = new CardDetails(); // the card as the app keeps it once read on the NFC reader
        read.edyNo = NFC_OK;
        read.issuerId = "0123456789ABCD02";
        // Saves the card as if it had been read on the reader, after the sign-in's card list has
        // been kept, so the details link finds both.
        CardUtils.saveCardToken(page.getApplicationContext(), read, false);

        Thread.sleep(600); // the app-wide double-tap guard
        page.onTertiaryAction(NFC_OK); // the card tile's details link
        Intent details = AppHost.nextStarted(page);
        assertEquals(DetailsPage.class.getName(), details.getComponent().getClassName());
        CardStatusHolder.CardStatus status = (CardStatusHolder.CardStatus) details.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(NFC_OK, status.edyNo);
        // The details page gets the charge setting that the card list kept for the card.
        assertEquals(ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, status.edyNoHolder.edyNo); // the server's "2"
    }

    /** The last message the app posted to the page, decrypted with the handshake's key. */
    private static JSONObject posted(EdyToCashChargeCustomWebView screen, WebView web) {
        // Only the most recent script counts: null when nothing was evaluated or the last script
        // is not a native_to_web message.
        String script = shadowOf(web).getLastEvaluatedJavascript();
        if (script == null || !script.contains("native_to_web")) {
            return null;
        }
        try {
            // Cuts the "window.postMessage(" prefix and everything from the last ')' on, so
            // "window.postMessage({...})" leaves "{...}" to parse as JSON.
            JSONObject message = new JSONObject(script.substring("window.postMessage(".length(), script.lastIndexOf(')')));
            String[] sealed = message.getString("payload").split("\\.");
            // The payload holds two dot-separated parts, both handed to the AES-GCM decryption
            // with the screen's handshake key; any parse or decryption failure returns null, so
            // the caller keeps polling.
            return new JSONObject(CryptoHelper.INSTANCE.decryptAesGcm(screen.getChargeModel().secretKey, sealed[0], sealed[1]));
        } catch (Exception e) {
            return null;
        }
    }
}
