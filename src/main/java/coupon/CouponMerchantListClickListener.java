/*
 * Handles a tap on the coupon screen's store entry. After the shared tap check, it logs an
 * analytics event, opens the merchant list with a ScreenInfo built from the session detail and
 * closes the coupon screen. The tap check uses the static DoubleTapAspect.lastClickTime, shared
 * with the other coupon listeners. openMerchantList builds the intent and passes any result on
 * through the new screen.
 */
package coupon;

import advice.ClickAdvice;
import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.edy.errors.ApplicationShareInfo;
import model.ScreenState;
import state.SessionState;

import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.coupon.Coupon;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

public final class CouponMerchantListClickListener implements View.OnClickListener {
    /**
     * Built once at class load and passed to ClickAdvice.before, with this listener and the tapped
     * view, on each click.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final Coupon coupon;

    static {
        SignatureFactory factory = new SignatureFactory(CouponMerchantListClickListener.class, "Coupon.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.coupon.Coupon$2", "android.view.View", "view", "void"));
    }

    public CouponMerchantListClickListener(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void onClick(View view) {
        // This call is outside the try, so a throw here is not recorded.
        ClickAdvice.before(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // Ignores repeated taps; if the clock went backwards, the last tap time is reset.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
        		DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        		openMerchantList(this, view);
        	}else {
        		long currentTimeMillis = System.currentTimeMillis();
     	      	if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
     	      		// Example: with now at 3000 and a stored 4000, the stored time becomes 2500.
     	      		DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                }
        	}
        } catch (Throwable e) {
            // Any Throwable from the tap check or the screen change is recorded here instead of
            // propagating.
            ErrorReporter.getInstance().recordException(e);
        }
    }
    
    public static final void openMerchantList(CouponMerchantListClickListener listener, View view) {
        String edyno = listener.coupon.model.detail.label;
        String task_id = ApplicationShareInfo.getInstance().getTaskInfo(listener.coupon).app;
        AnalyticsParams params = new AnalyticsParams();
        params.putEdyNo(edyno);
        params.putCallerApp(task_id);
        Analytics.trackEvent("[Edy_Android_app]top", null, params, "top_menu_store");
        
        ViewHelpers.startFadeIn(listener.coupon, view);
        ScreenState.ScreenInfo screenInfo = new ScreenState.ScreenInfo();
        SessionState.StateDetail detail = listener.coupon.model.detail;
        // showBadge follows the detail's enabled flag and edyNo follows its label, the same label
        // sent to analytics above.
        screenInfo.showBadge = detail.enabled;
        screenInfo.edyNo = detail.label;
        // Reads the activity's join point so the activity class is initialized.
        Invocation.InvocationTarget merchantListJoinPoint = EdyMerchantListActivity.ON_CREATE_PART;
        Intent intent = new Intent(listener.coupon, EdyMerchantListActivity.class);
        // The ScreenInfo goes in as an extra under "TRANSITION_PARAMETER". For putExtra to accept
        // it, its type must be Parcelable or Serializable.
        intent.putExtra("TRANSITION_PARAMETER", screenInfo);
        // Because the coupon screen finishes right after, this flag sends any result the merchant
        // list sets back to the activity that started the coupon screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        listener.coupon.startActivity(intent);
        listener.coupon.finish();
    }
}
