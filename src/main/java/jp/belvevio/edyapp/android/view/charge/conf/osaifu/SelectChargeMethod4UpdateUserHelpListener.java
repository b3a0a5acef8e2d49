/*
 * Opens the help popup when the image button is tapped. After the shared double-tap check in
 * ClickTimeStore, it logs the click and shows the popup through DialogLauncher. The popup has a
 * fixed layout, the id of the close button inside that layout, and cancelable set to false. A
 * rejected tap only pulls back a last-click time that is ahead of the clock, and failures go to
 * ErrorReporter.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.view.View;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import jp.belvevio.edyapp.android.common.dialog.PopupDialogParams;
import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;
import util.ClickGuard;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectChargeMethod4UpdateUserHelpListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;

    /**
     * The activity hosts the popup. It is also where DialogLauncher shows it.
     */
    final SelectChargeMethod4UpdateUser activity;

    static {
        // Built once per class load. Each click only adds its own view.
        Factory factory = new Factory("SelectChargeMethod4UpdateUser.java", SelectChargeMethod4UpdateUserHelpListener.class);
        ON_CLICK_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod4UpdateUserHelpListener",
                        "android.view.View", "view", "", "void"), 91);
    }

    SelectChargeMethod4UpdateUserHelpListener(SelectChargeMethod4UpdateUser activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 不正な連打防止
            if (ClickGuard.isAllowed(ClickTimeStore.getLastClickTime())) {
                // The stamp is set before the popup is shown, so a quick second tap is judged
                // against this one.
                ClickTimeStore.setLastClickTime(System.currentTimeMillis());
                CrashReporter.aspectOf();
                CrashReporter.logClick(proceedingJoinPoint);
                PopupDialogParams dialogParams = new PopupDialogParams();
                dialogParams.layoutId = R.layout.charge_setting_what_is_popup;
                // The id must belong to a view inside charge_setting_what_is_popup, the layout set
                // on the line above.
                dialogParams.viewId = R.id.cswip_btn_close;
                dialogParams.cancelable = false;

                DialogLauncher.show(activity, dialogParams);
            } else {
                long currentTime = System.currentTimeMillis();
                // 時刻の巻き戻し対策:「現在時刻」より「前回クリック時刻」が後になっているかどうか
                if (currentTime < ClickTimeStore.getLastClickTime()) {
                    // Correction for a clock that moved back. Example: 10,000 ms stored and 9,000
                    // ms now gives 8,500 ms stored.
                    ClickTimeStore.setLastClickTime(currentTime - 1000 / 2);
                }
            }
        } catch (Throwable e) {
            // Failures are reported and not passed back to the click dispatch.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
