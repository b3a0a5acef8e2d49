/*
 * Registers a chip, opens the top page, fills a RoboMenu by calling onCreateOptionsMenu directly,
 * and selects the entry whose title matches the barcode string resource. The activity that
 * selection starts must be BarcodeExplain. That screen is then set up from the same intent, its
 * view tree is searched for the formatted explanation text, and a tap on its close button must
 * start a VIEW intent for the inquiry URL resource.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeExplain;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import toppage.TopPageParams;

/**
 * Point-card barcode: the top page's menu entry opens BarcodeExplain, which shows the
 * explanation and opens the barcode-payment inquiry page from its link.
 */
@RunWith(ManifestProvidersRunner.class)
public class BarcodeExplainTest {

    @Before
    public void setUp() {
        // Clears the process-wide shared entries, so the top page does not start from state an
        // earlier test left.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void topPageMenuOpensTheBarcodeExplanationAndItsInquiryLink() throws InterruptedException {
        AppHost.chip("issued", "1234567890123456", "0123456789ABCDEF", 800);
        TopPage page = AppHost.topPage();

        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        MenuItem barcode = null;
        String title = page.getString(R.string.top_menu_barcode);
        for (int i = 0; i < menu.size(); i++) {
            // getTitle returns a CharSequence, so it is compared by content; if several items
            // match, the last one is kept.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                barcode = menu.getItem(i);
            }
        }
        assertNotNull("menu entry for the barcode", barcode);
        // True means the top page handled the selection itself.
        assertTrue(page.onOptionsItemSelected(barcode));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BarcodeExplain.class.getName(), next.getComponent().getClassName());

        BarcodeExplain explain = Robolectric.buildActivity(BarcodeExplain.class, next).setup().get();
        String label = explain.getString(R.string.coop_no_link_label_2);
        // The expected text is the explanation resource with the link label substituted as its
        // format argument.
        assertTrue(AppHost.texts(explain.getWindow().getDecorView())
                .contains(explain.getString(R.string.cooperation_barcode_explain_1, label)));
        Thread.sleep(600);
        AppHost.tap(explain.findViewById(R.id.closeTextButton));
        Intent link = shadowOf(explain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The started intent's data must equal the inquiry URL resource exactly.
        assertEquals(explain.getString(R.string.OsaifuBarcodePaymentInquiryUrl), link.getDataString());
    }
}
