/*
 * Runs a points charge end to end from the top page. The member picks the point-charge menu entry
 * and signs in, and the charge web screen opens. The test then plays the page's side by sending
 * JSON messages straight to the screen's JavaScript bridge, while the server's state performs the
 * point exchange. The run ends when the screen starts the top page, and the test checks the chip
 * balance, the remaining points and the toast.
 */
package chargeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProvider;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.felicanetworks.mfc.ChipStore;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.PointChargeCustomWebView;
import jp.belvevio.edyapp.android.view.charge.PointChargeViewModel;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The member charges with points. The page (outside) agrees a key with the app, asks for the card's
 * details (the app reads the chip), exchanges the member's points into a gift at the service and reports the
 * charge result; the app receives the gift onto the chip and returns to the top page.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointChargeRunTest extends TopPageSignIn {

    /**
     * Called by the base class's setup before AppHost.startServer. The returned value becomes
     * duc.stub.chargeMethod, and a second property gives the member 3000 points.
     */
    @Override
    protected String chargeMethod() {
        System.setProperty("duc.stub.memberPoints", "3000");
        return "2";
    }

    @Test
    public void pointsExchangedOnThePageAreWrittenToTheChip() throws Exception {
        // Cleared at once because the server has already started with it, and the base class's
        // stopServer does not clear this property.
        System.clearProperty("duc.stub.memberPoints");
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_point_charge);
        Intent point = signInAndNext(page);
        assertNotNull(point);
        PointChargeCustomWebView screen = Robolectric.buildActivity(PointChargeCustomWebView.class, point).setup().get();
        // The bridge is the WebView's registered JavaScript interface, so these messages reach the
        // app without a page.
        PointChargeCustomWebView.NativeWebViewBridge bridge = (PointChargeCustomWebView.NativeWebViewBridge)
                shadowOf((WebView) screen.findViewById(R.id.appCommon_webView)).getJavascriptInterface("NativeWebViewBridge");
        PointChargeViewModel model = new ViewModelProvider(screen).get(PointChargeViewModel.class);

        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        String publicKey = java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(rsa.generateKeyPair().getPublic().getEncoded());
        bridge.onMessage("{\"type\":\"request_handshake\",\"payload\":\"" + publicKey + "\"}");
        bridge.onMessage("{\"type\":\"request_charge_screen_info\",\"payload\":{\"point_account_linked\":false}}");
        // The app answers the screen-info request by reading the chip, so the wait ends once the
        // view model holds the card details.
        TopPageRun.waitFor(() -> model.pointChargeModel.cardDetails != null);
        assertNotNull(model.pointChargeModel.cardDetails);

        DucState.Card card = state.findCard(TopPageRun.EDY_NO, TopPageRun.IDM);
        // 2000 of the member's 3000 points become a gift, and its lotNo and lotSubNo are sent as
        // gftno and mgftseq.
        DucState.Gift gift = state.exchangePoints(card, 2000);
        bridge.onMessage("{\"type\":\"charge_result\",\"payload\":{\"delay_days\":\"0\",\"gftno\":\"" + gift.lotNo
                + "\",\"mgftseq\":\"" + gift.lotSubNo + "\",\"amount\":2000}}");
        Intent[] top = new Intent[1];
        TopPageRun.waitFor(() -> (top[0] = shadowOf(screen).getNextStartedActivity()) != null);

        assertNotNull(top[0]);
        assertEquals(TopPage.class.getName(), top[0].getComponent().getClassName());
        // The base class loaded the chip with 1200, so receiving the 2000 gift gives 1200 + 2000 =
        // 3000. The points fall from 3000 to 1000.
        assertEquals(3000L, ChipStore.get().getBalance());
        assertEquals(1000, card.memberPoints);
        assertEquals(screen.getString(R.string.W002_TEXT, "2,000"), ShadowToast.getTextOfLatestToast());
    }
}
