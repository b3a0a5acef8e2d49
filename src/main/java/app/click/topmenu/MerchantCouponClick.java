/*
 * Leaves the merchant list for the coupon screen on tap. onClick gates on the shared
 * DoubleTapAspect.lastClickTime and calls the static openCoupon. openCoupon tracks an event with
 * the caller app and edyNo, and fades the tapped view. It then starts Coupon with a
 * SessionState.StateDetail whose label is edyNo, and finishes the list activity.
 */
package app.click.topmenu;

import android.view.View;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import state.SessionState;
import app.crash.ErrorReporter;
import app.edy.errors.ApplicationShareInfo;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import jp.belvevio.edyapp.android.view.coupon.Coupon;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;

/**
 * 「クーポン」ボタンのクリックリスナー
 */
public final class MerchantCouponClick implements View.OnClickListener {
    public static final Invocation.InvocationTarget onClickStaticPart;
    public final EdyMerchantListActivity activity;

    // onClick の結合点情報
    static {
        SignatureFactory factory;
        onClickStaticPart = (factory = new SignatureFactory(MerchantCouponClick.class, "EdyMerchantListActivity.java"))
                .createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity$3", "android.view.View",
                "view", "void"));
    }

    public MerchantCouponClick(EdyMerchantListActivity activity) {
        this.activity = activity;
    }

    /**
     * クーポン画面を開く
     *
     * @param view 表示要素
     */
    public static final void openCoupon(MerchantCouponClick click, View view) {
        // A null model or info throws here; the exception reaches the catch in onClick, and
        // nothing is tracked or started.
        String edyNo = click.activity.model.info.edyNo;
        ApplicationShareInfo instance = ApplicationShareInfo.getInstance();
        EdyMerchantListActivity edyMerchantListActivity = click.activity;
        // getTaskInfo must return a non-null object for this activity, because its app field is
        // read directly.
        String caller = instance.getTaskInfo(edyMerchantListActivity).app;
        AnalyticsParams aparam = new AnalyticsParams();
        aparam.putCallerApp(caller);
        aparam.putEdyNo(edyNo);
        Analytics.trackWithParams("[Edy_Android_app]top", null, aparam, "top_menu_coupon");
        SessionState.StateDetail param = new SessionState.StateDetail();
        param.label = edyMerchantListActivity.model.info.edyNo;
        ViewHelpers.startFadeIn(edyMerchantListActivity, view);
        Coupon.start(edyMerchantListActivity, param);
        // No setResult comes before finish here, so a caller waiting for a result gets the default
        // RESULT_CANCELED, unlike the 1010 set by the campaign listener.
        edyMerchantListActivity.finish();
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, view));
        try {
            // 連打防止
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // This call runs inside the try, so any failure in openCoupon is reported rather
                // than thrown.
                openCoupon(this, view);
            } else {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
