/*
 * Checks that the top page's coupon menu entry starts Coupon with the chip's card number as its
 * model's detail label, and that its web view last loaded the coupon top URL resource. As in the
 * other menu tests, TopPageRun opens the page, taps the entry and returns the activity started
 * next.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.coupon.Coupon;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/** Coupons: the top page's coupon entry opens Coupon, which loads the service's coupon page for the chip's card. */
@RunWith(ManifestProvidersRunner.class)
public class CouponFromTopTest {

    @After
    public void tearDown() {
        // Clears the singleton's shared entries so the next test starts without them.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theCouponEntryOpensTheCouponPage() throws Exception {
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_coupon);

        Activity coupon = TopPageRun.next(page);
        assertEquals(Coupon.class, coupon.getClass());
        assertEquals(TopPageRun.EDY_NO, ((Coupon) coupon).model.detail.label);
        assertEquals(coupon.getString(R.string.coupon_top_url), shadowOf(((Coupon) coupon).webView).getLastLoadedUrl());
    }
}
