/*
 * Shows the merchant list screen. Its ScreenState model comes from the launching intent on first
 * creation and from the saved state after recreation, and it is written back in
 * onSaveInstanceState. The model's info decides whether the badge shows. Four merchant link
 * buttons get their own listeners, while the activity itself handles the URL button: it opens the
 * partner URL and closes the screen, throttled by the shared ClickTimer. The login image button is
 * always shown disabled.
 */
package jp.belvevio.edyapp.android.view.top;

import app.aspect.DoubleTapAspect;

import click.ClickTimer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;

import app.click.topmenu.MerchantCampaignClick;
import app.click.topmenu.MerchantCouponClick;
import app.click.topmenu.MerchantHomeClickListener;
import app.click.topmenu.MerchantStampRallyClick;

import model.ScreenState;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import jp.belvevio.edyapp.R;

import lifecycle.ActivityCreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import base.BaseActivity;

public class EdyMerchantListActivity extends BaseActivity implements View.OnClickListener {
    public static final Invocation.InvocationTarget ON_CREATE_PART;
    public static final Invocation.InvocationTarget ON_CLICK_PART;
    /**
     * Precondition: the launching intent must carry a ScreenState.ScreenInfo under
     * TRANSITION_PARAMETER, because info.showBadge is read without a null check.
     */
    public ScreenState model;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(EdyMerchantListActivity.class, "EdyMerchantListActivity.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity", "android.os.Bundle",
                "savedInstanceState", "void"));
        ON_CLICK_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity", "android.view.View",
                "view", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edy_partner_list_from_dialog);

        if (savedInstanceState == null) {
            model = new ScreenState();
            model.info = (ScreenState.ScreenInfo) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        } else {
            // On recreation the model is read from the bundle written in onSaveInstanceState, and
            // the intent is not consulted again.
            model = (ScreenState) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        final Button edyListUrl = findViewById(R.id.btn_edy_url);

        edyListUrl.setOnClickListener(this);

        if (!model.info.showBadge) {
            // INVISIBLE rather than GONE, so the hidden badge still takes its space in the layout.
            findViewById(R.id.merchant_badge).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.btn_merchant_home_link).setOnClickListener(new MerchantHomeClickListener(this));
        findViewById(R.id.btn_merchant_campaign_link).setOnClickListener(new MerchantCampaignClick(this));
        findViewById(R.id.btn_merchant_coupon_link).setOnClickListener(new MerchantCouponClick(this));
        findViewById(R.id.btn_merchant_stamp_rally_link).setOnClickListener(new MerchantStampRallyClick(this));

        // ログインボタンは無効表示とする
        ImageButton seven = findViewById(R.id.btn_seven_id_login);
        seven.setEnabled(false);
        // Disabling blocks taps, and the disabled drawable is also set explicitly for the image.
        seven.setImageDrawable(getResources().getDrawable(R.drawable.seven_login_disabled));
    }

    @Override 
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one onCreate reads, so the model and its info survive recreation.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    @Override 
    public void onClick(View view) {
        // The aspect sees every tap, including taps the throttle rejects.
        DoubleTapAspect.beforeClick(SignatureFactory.createInvocation(ON_CLICK_PART, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(ClickTimer.lastClickTime)) {
                ClickTimer.lastClickTime = System.currentTimeMillis();
                // The timestamp is updated before the id check, so a tap routed here from any
                // other view still counts against the shared interval and then does nothing.
                if (view.getId() == R.id.btn_edy_url) {
                    UrlLauncher.openUrlWithDialog(this, getString(R.string.edy_partner_url), null);
                    // The screen closes right after openUrlWithDialog returns.
                    finish();
                }
            } else {
                // The clock went backwards: move the last click time so later taps are accepted
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < ClickTimer.lastClickTime) {
                    // Example: the stored time is 7,000 ms and the clock now reads 5,000 ms, so
                    // the stored time becomes 4,500.
                    ClickTimer.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable throwable) {
            // Failures inside the handler are reported and not passed on to the click dispatch.
            ErrorReporter.getInstance().report(throwable);
        }
    }
}
