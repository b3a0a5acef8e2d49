/*
 * Shows a merchant list screen whose one button and the back key both open TopPage and close this
 * activity. onCreate reuses the list layout, relabels its search button and collapses the footer,
 * while onClick and onBackPressed lead to the same TopPage transition. Each of these three methods
 * first hands EventTracker a join point built from the static parts set up below. Clicks are
 * throttled through the shared static ClickGuard.lastClickTime.
 */
package jp.belvevio.edyapp.android.view.top;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import util.ClickGuard;
import app.charge.AppUtils;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import toppage.TopPageParams;

import jp.belvevio.edyapp.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class EdyMerchantListFromAutoGiftActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each static part pairs with one method: tjp_0 with onCreate, tjp_1 with onClick and tjp_2
     * with onBackPressed.
     */
    public static JoinPoint.StaticPart ajc$tjp_0;
    public static JoinPoint.StaticPart ajc$tjp_1;
    public static JoinPoint.StaticPart ajc$tjp_2;

    // Join point metadata for the woven aspects.
    static {
        Factory factory = new Factory("EdyMerchantListFromAutoGiftActivity.java",
                EdyMerchantListFromAutoGiftActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.top.EdyMerchantListFromAutoGiftActivity",
                "android.os.Bundle", "savedInstanceState", "", "void"), 18);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.top.EdyMerchantListFromAutoGiftActivity",
                "android.view.View", "view", "", "void"), 32);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onBackPressed", "jp.belvevio.edyapp.android.view.top.EdyMerchantListFromAutoGiftActivity", "", "",
                "", "void"), 39);
    }

    @Override
    public void onCreate(Bundle bundle) {
        EventTracker.getInstance().trackOnCreate(Factory.makeJP(ajc$tjp_0, this, this, bundle));
        super.onCreate(bundle);
        AppUtils.trackScreen("[Android_app]initialset:push:precharge", "initialset_push_precharge");
        setContentView(R.layout.home_dw_menu_merchant_list);
        Button button = (Button) findViewById(R.id.merchant_list_btn_store_search);
        // The store-search button is relabelled to point back to the top page, and its click is
        // handled by onClick.
        button.setText(getResources().getText(R.string.merchant_list_btn_goto_top_page));
        button.setOnClickListener(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_list_footer);
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        // A height of zero hides the footer frame while keeping it in the layout.
        layoutParams.height = 0;
        frameLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        EventTracker.getInstance().track(Factory.makeJP(ajc$tjp_1, this, this, view));
        try {
            // The timestamp is updated only when the click is accepted, so rejected taps do not
            // extend the wait.
            if (AppUtils.isClickAllowed(ClickGuard.lastClickTime)) {
                ClickGuard.lastClickTime = System.currentTimeMillis();
                if (view.getId() == R.id.merchant_list_btn_store_search) {
                    // The false flag and a fresh transition match the call in onBackPressed, so
                    // both exits reach the top page the same way.
                    TopPage.launch(this, new TopPageParams.TopPageTransition(), false);
                    finish();
                    return;
                }
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // If the clock has moved back, the stored time is pulled below now so it is not left
            // in the future. For example, last=10000 and now=9000 gives last=8500.
            if (currentTimeMillis < ClickGuard.lastClickTime) {
                ClickGuard.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Any failure in the click path is reported to Crashlytics instead of crashing the
            // screen.
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back always opens the top page instead of just
        // returning to the previous screen.
        EventTracker.getInstance().trackOnBackPressed(Factory.makeJP(ajc$tjp_2, this, this));
        TopPage.launch(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }
}
