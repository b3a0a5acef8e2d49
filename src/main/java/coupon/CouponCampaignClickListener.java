/*
 * Handles a tap on the coupon screen's campaign entry. After the shared tap check, it logs an
 * analytics event with the Edy number and caller app, opens the campaign screen with the label as
 * payload, returns result code 1010 and closes the coupon screen. onClick decides whether a tap
 * counts by using the static DoubleTapAspect.lastClickTime, which the other coupon listeners also
 * read and write, so a quick tap on any of them can hold back the others. openCampaign does the
 * analytics and navigation.
 */
package coupon;

import advice.ClickAdvice;
import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.edy.model.PayloadHolder;
import app.charge.ViewHelpers;
import app.edy.errors.ApplicationShareInfo;

import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.campaign.Campaign;
import jp.belvevio.edyapp.android.view.coupon.Coupon;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

public final class CouponCampaignClickListener implements View.OnClickListener {
    /**
     * Built once when the class loads and handed to ClickAdvice.before on every tap. It describes
     * onClick of the named type, taking one View parameter and returning void.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final Coupon coupon;

    static {
        SignatureFactory factory = new SignatureFactory(CouponCampaignClickListener.class, "Coupon.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.coupon.Coupon$4", "android.view.View", "view", "void"));
    }

    public CouponCampaignClickListener(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void onClick(View view) {
        // This runs before the try, so anything it throws leaves onClick instead of reaching the
        // error reporter.
        ClickAdvice.before(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // Ignores repeated taps; if the clock went backwards, the last tap time is reset.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
        		DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        		openCampaign(this, view);
        	}else {
        		long currentTimeMillis = System.currentTimeMillis();
     	      	if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
     	      		// Example: with now at 10000 and a stored 12000, the stored time becomes 9500,
     	      		// so it no longer lies ahead of the clock.
     	      		DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                }
        	}
        } catch (Throwable e) {
            // Every Throwable from the tap check and navigation ends here, so a failing tap is
            // recorded rather than thrown out of onClick.
            ErrorReporter.getInstance().recordException(e);
        }
    }
    
    public static final void openCampaign(CouponCampaignClickListener listener, View view) {
        String edyno = listener.coupon.model.detail.label;
        String task_id = ApplicationShareInfo.getInstance().getTaskInfo(listener.coupon).app;
        AnalyticsParams params = new AnalyticsParams();
        params.putEdyNo(edyno);
        params.putCallerApp(task_id);
        Analytics.trackEvent("[Edy_Android_app]top", null, params, "top_menu_campaign");
        
        ViewHelpers.startFadeIn(listener.coupon, view);
        PayloadHolder.Payload payload = new PayloadHolder.Payload();
        payload.message = listener.coupon.model.detail.label;
        Campaign.start(listener.coupon, payload);
        // The result is set before finish so that it is delivered, with the closing screen, to the
        // activity that started it.
        listener.coupon.setResult(1010, new Intent());
        listener.coupon.finish();
    }
}
