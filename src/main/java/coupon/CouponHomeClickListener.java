/*
 * Handles a tap on the coupon screen's home entry. After the shared tap check, it logs an
 * analytics event and closes the coupon screen, which returns the user to the screen beneath it.
 * The tap check reads and writes the static DoubleTapAspect.lastClickTime, shared with the other
 * coupon listeners. openHome starts no new screen.
 */
package coupon;

import advice.ClickAdvice;
import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.edy.errors.ApplicationShareInfo;

import android.view.View;

import jp.belvevio.edyapp.android.view.coupon.Coupon;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

public final class CouponHomeClickListener implements View.OnClickListener {
    /**
     * Built once at class load and passed to ClickAdvice.before, with this listener and the view,
     * on each tap.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final Coupon coupon;

    static {
        SignatureFactory factory = new SignatureFactory(CouponHomeClickListener.class, "Coupon.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.coupon.Coupon$1", "android.view.View", "view", "void"));
    }

    public CouponHomeClickListener(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void onClick(View view) {
        // This call is outside the try, so its exceptions are not recorded.
        ClickAdvice.before(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // Ignores repeated taps; if the clock went backwards, the last tap time is reset.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
        		DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        		openHome(this, view);
        	}else {
        		long currentTimeMillis = System.currentTimeMillis();
     	      	if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
     	      		// Example: with now at 7000 and a stored 9000, the stored time becomes 6500.
     	      		DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                }
        	}
        } catch (Throwable e) {
            // Failures from the tap check or from openHome are recorded here and do not leave
            // onClick.
            ErrorReporter.getInstance().recordException(e);
        }
    }
    
    public static final void openHome(CouponHomeClickListener listener, View view) {
        String edyno = listener.coupon.model.detail.label; 
        String task_id = ApplicationShareInfo.getInstance().getTaskInfo(listener.coupon).app;
        AnalyticsParams params = new AnalyticsParams();
        params.putEdyNo(edyno);
        params.putCallerApp(task_id);
        // The label "top_menu_home" is what separates this tap from the other coupon entries,
        // which log under the same screen name.
        Analytics.trackEvent("[Edy_Android_app]top", null, params, "top_menu_home");
        
        ViewHelpers.startFadeIn(listener.coupon, view);
        // Only finish is called, with no result or intent, so closing the screen is the whole
        // navigation.
        listener.coupon.finish();
    }
}
