/*
 * Handles the home button on the merchant list. onClick applies the shared repeat-tap guard on
 * DoubleTapAspect.lastClickTime. goHome then sends an analytics event carrying the card's edyNo
 * and the caller app from ApplicationShareInfo's task info, starts a fade-in on the tapped view,
 * and finishes the activity.
 */
package app.click.topmenu;

import android.view.View;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.errors.ApplicationShareInfo;

import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class MerchantHomeClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final EdyMerchantListActivity activity;

    public MerchantHomeClickListener(EdyMerchantListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                goHome(this, view);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // A stamp ahead of the clock becomes 500 ms before now; for example, now
                    // 20,000 and stamp 21,000 give 19,500.
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
            }
        } catch (Throwable e) {
            // Errors from reading the model, sending analytics or finishing are reported, and the
            // activity then stays open.
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(MerchantHomeClickListener.class, "EdyMerchantListActivity.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity$1", "android.view.View", "view", "void"));
    }

    public static final void goHome(MerchantHomeClickListener listener, View view) {
        // The card number is read from the activity's model, so model.info must be set by the time
        // the button can be tapped.
        String cardId = listener.activity.model.info.edyNo;
        ApplicationShareInfo individual = ApplicationShareInfo.getInstance();
        String appName = individual.getTaskInfo(listener.activity).getCallerApp();
        AnalyticsParams params = new AnalyticsParams();
        params.putEdyNo(cardId);
        params.putCallerApp(appName);
        Analytics.send("[Edy_Android_app]top", null, params, "top_menu_home");
        EdyMerchantListActivity activity = listener.activity;
        ViewHelpers.startFadeIn(activity, view);
        activity.finish();
    }
}
