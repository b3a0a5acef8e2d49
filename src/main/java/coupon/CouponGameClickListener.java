/*
 * Handles a tap on the coupon screen's stamp rally entry. After the shared tap check, it logs an
 * analytics event, launches the game screen with settings taken from the session detail and closes
 * the coupon screen. The tap check uses the static DoubleTapAspect.lastClickTime, shared with the
 * other coupon listeners. openGame does the navigation and, unlike the campaign listener, sets no
 * result before finishing.
 */
package coupon;

import advice.ClickAdvice;
import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.charge.NfcUtils;
import app.charge.ViewHelpers;
import app.edy.errors.ApplicationShareInfo;
import state.SessionState;

import android.view.View;

import app.game.GameExtras;

import jp.belvevio.edyapp.android.view.coupon.Coupon;
import jp.belvevio.edyapp.android.view.game.Game;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

public final class CouponGameClickListener implements View.OnClickListener {
    /**
     * Built once at class load from the method description and passed to ClickAdvice.before, with
     * this listener and the tapped view, on each click.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final Coupon coupon;

    static {
        SignatureFactory factory = new SignatureFactory(CouponGameClickListener.class, "Coupon.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.coupon.Coupon$3", "android.view.View", "view", "void"));
    }

    public CouponGameClickListener(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void onClick(View view) {
        // This call is outside the try, so a throw here is neither caught nor recorded.
        ClickAdvice.before(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // Ignores repeated taps; if the clock went backwards, the last tap time is reset.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
        		DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        		openGame(this, view);
        	}else {
        		long currentTimeMillis = System.currentTimeMillis();
     	      	if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
     	      		// Example: with now at 5000 and a stored 8000, the stored time becomes 4500,
     	      		// which puts it behind the clock again.
     	      		DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                }
        	}
        } catch (Throwable e) {
            // Any Throwable from the tap check or from openGame is recorded here instead of
            // propagating.
            ErrorReporter.getInstance().recordException(e);
        }
    }
    
    public static final void openGame(CouponGameClickListener listener, View view) {
        String edyno = listener.coupon.model.detail.label;
        String task_id = ApplicationShareInfo.getInstance().getTaskInfo(listener.coupon).app;
        AnalyticsParams params = new AnalyticsParams();
        params.putEdyNo(edyno);
        params.putCallerApp(task_id);
        Analytics.trackEvent("[Edy_Android_app]top", null, params, "top_menu_stamprally");
        
        ViewHelpers.startFadeIn(listener.coupon, view);
        GameExtras.GameParams gameParams = new GameExtras.GameParams();
        // Stamps are enabled only when listActive returns at least one entry; an empty list turns
        // them off.
        gameParams.stampEnabled = !ApplicationShareInfo.getInstance().listActive().isEmpty();
        NfcUtils.isFelicaAppInstalled(listener.coupon);
        SessionState.StateDetail detail = listener.coupon.model.detail;
        // showHome takes the detail's enabled flag and edyNo takes its label, the same label sent
        // to analytics above.
        gameParams.showHome = detail.enabled;
        gameParams.edyNo = detail.label;
        Game.launch(listener.coupon, gameParams);
        // The coupon screen closes only after the game screen has been requested.
        listener.coupon.finish();
    }
}
