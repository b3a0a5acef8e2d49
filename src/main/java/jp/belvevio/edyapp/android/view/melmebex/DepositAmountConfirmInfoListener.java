/*
 * Opens an information URL, read from string resources, through UrlLauncher when the information
 * text is tapped; taps are rate-limited by a last-click time shared through ClickTimeStore, and
 * any error is reported and swallowed.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import android.view.View;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogCallback;
import app.charge.UrlLauncher;
import util.ClickGuard;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DepositAmountConfirmInfoListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickStaticPart;
    /**
     * Activity used both for the string lookup and as host of the URL dialog.
     */
    final DepositAmountConfirm confirm;

    // Join point metadata for onClick
    static {
        Factory factory = new Factory("DepositAmountConfirm.java", DepositAmountConfirmInfoListener.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.DepositAmountConfirmInfoListener", "android.view.View", "v", "", "void"), 113);
    }

    DepositAmountConfirmInfoListener(DepositAmountConfirm confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onClick(View v) {
        JoinPoint joint = Factory.makeJP(onClickStaticPart, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint signature = (ProceedingJoinPoint) joint;
        try{
            long currentTime = System.currentTimeMillis();
            if (ClickGuard.isClickAllowed(ClickTimeStore.getLastClickTime())) {
                // The time is stamped before the URL is opened, so a following tap checked against
                // it can be refused.
                ClickTimeStore.setLastClickTime(currentTime);
                CrashReporter.aspectOf();
                CrashReporter.logClick(signature);
                String url = confirm.getString(R.string.roCmnTxt_information_url);
                UrlLauncher.openUrlWithDialog(confirm, url, (DialogCallback) null);
            } else if (currentTime < ClickTimeStore.getLastClickTime()) {
                // If the clock moved back below the stored time, it is reset to 500 ms before now
                // so it no longer lies in the future; this tap still does nothing.
                ClickTimeStore.setLastClickTime(currentTime - 500);
            }
        } catch(Throwable e) {
            // Failures, including from the URL launch, go to ErrorReporter and are not rethrown
            // from the click handler.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
