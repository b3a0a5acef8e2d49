/*
 * Debounces taps on the ExplainMobileChange screen, then sends an analytics event and calls
 * GiftRequests.showGift for the record held in the activity's model. The time of the last accepted
 * tap is kept in the static DoubleTapAspect.lastClickTime, so anything else that reads or writes
 * that field shares it. Any throwable from the work goes to ErrorReporter instead of leaving the
 * click handler.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import gifttype.GiftDisplayFilter;
import app.edy.request.GiftRequests;
import app.model2.ExtendedRecord;
import app.crash.ErrorReporter;
import app.autocharge3.SdkInitializer;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.view.View;

/**
 * ExplainMobileChange のボタン押下時の処理
 */
public final class ExplainMobileChangeClickListener implements View.OnClickListener {

    public ExplainMobileChangeClickListener(ExplainMobileChange activityIn) {
        explainActivity = activityIn;
    }

    /**
     * Set once by the constructor; its model supplies the record, and it is handed to showGift
     * along with a callback built over it.
     */
    public final ExplainMobileChange explainActivity;

    /**
     * Assigned once in the static initializer and passed on every click to
     * SdkInitializer.initialize, together with this listener and the tapped view.
     */
    public static final Invocation.InvocationTarget onClickSignature;
    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickSignature, this, this, view));
        try {
            long lastClickTime = DoubleTapAspect.lastClickTime;
            boolean elapsed = ViewHelpers.hasElapsed(lastClickTime);
            if (!elapsed) {
                // The tap is dropped in both cases. If the clock now reads earlier than the stored
                // time, e.g. stored 10,000 ms against a clock of 9,000 ms, the stored time becomes
                // 8,500 ms, so later checks count from a point behind the clock.
                long currentTime = System.currentTimeMillis();
                // 現在時刻が前回押下時刻より前の場合は前回押下時刻を補正する
                if (currentTime < DoubleTapAspect.lastClickTime)
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                return;
            }
            long now = System.currentTimeMillis();
            // Recorded before any work, so a second quick tap is dropped even if the steps below
            // throw.
            DoubleTapAspect.lastClickTime = now;
            String pageName = "[Android_app]copysetting:intro";
            String eventName = "copysetting_intro_up";
            Analytics.sendEvent(pageName, eventName);
            ExplainMobileChange explainMobileChange = this.explainActivity;
            ExtendedRecord pair = explainMobileChange.model.getRecord();
            ExplainMobileChange.GiftShowCallback giftShowCallback = new ExplainMobileChange.GiftShowCallback(explainMobileChange);
            String label = (pair).label;
            String name = (pair).name;
            GiftDisplayFilter giftDisplayFilter = GiftDisplayFilter.NORMAL;
            int filterValue = giftDisplayFilter.getGiftDisplayFilter();
            GiftRequests.showGift(explainMobileChange, giftShowCallback, label, name, filterValue);
            return;
        } catch (Throwable th) {
            ErrorReporter.getInstance().recordException(th);
            return;
        }
    }

    static {
        SignatureFactory signatureFactory = new SignatureFactory(ExplainMobileChangeClickListener.class, "ExplainMobileChange.java");
        Invocation.InvocationTarget signature = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange$1", "android.view.View", "v", "void"));
        onClickSignature = signature;
    }
}
