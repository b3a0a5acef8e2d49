/*
 * Drives the top page's menu through TopPageRun: tapMenu selects the merchant-list entry, next
 * builds whichever activity the page started, and the coupon link is tapped on that list. The
 * coupon screen's model must carry the card number that TopPageRun.open put on the chip.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.coupon.Coupon;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.belvevio.edyapp.testing.AppHost;

/** Merchant list: the top page's merchant-list entry opens the list for the chip's card; its coupon link opens the coupons and closes the list. */
@RunWith(ManifestProvidersRunner.class)
public class MerchantListFromTopTest {

    @After
    public void tearDown() {
        // Clears the shared entries so that the next test's TopPageRun.open starts with nothing
        // stored.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theMerchantListLeadsToTheCoupons() throws Exception {
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_merchant_list);

        Activity list = TopPageRun.next(page);
        assertEquals(EdyMerchantListActivity.class, list.getClass());
        // Waits out the app-wide double-tap guard, which tapMenu also sleeps for, so that this tap
        // is not taken as a repeat.
        Thread.sleep(600);
        AppHost.tap(list.findViewById(R.id.btn_merchant_coupon_link));
        Activity coupon = TopPageRun.next(list);
        assertEquals(Coupon.class, coupon.getClass());
        // Coupon.model.detail.label is compared with the EDY_NO given to the chip in open, so the
        // list passed the chip's card on.
        assertEquals(TopPageRun.EDY_NO, ((Coupon) coupon).model.detail.label);
        assertTrue(list.isFinishing());
    }
}
