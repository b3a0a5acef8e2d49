/*
 * Handles taps on the cash-charge explanation text by opening the explanation URL from resources
 * through UrlLauncher, with a dialog and no callback. ClickTimeStore keeps one static last-click
 * time, and all the listeners in this package share it. ClickGuard accepts a tap only in view of
 * the last accepted tap on any of them. Each accepted tap is logged to the crash reporter. Any
 * failure is sent to ErrorReporter and not rethrown.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import androidx.fragment.app.FragmentActivity;
import android.view.View;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogCallback;
import util.ClickGuard;
import app.charge.UrlLauncher;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SelectChargeMethod4UpdateUserAboutCashChargeListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;

    /**
     * The activity supplies the string resource and hosts the dialog. The cast to FragmentActivity
     * holds because the activity extends AppCompatActivity.
     */
    final SelectChargeMethod4UpdateUser activity;

    static {
        // Built once per class load and reused for every click.
        Factory factory = new Factory("SelectChargeMethod4UpdateUser.java", SelectChargeMethod4UpdateUserAboutCashChargeListener.class);
        ON_CLICK_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod4UpdateUserAboutCashChargeListener",
                        "android.view.View", "v", "", "void"), 139);
    }

    SelectChargeMethod4UpdateUserAboutCashChargeListener(SelectChargeMethod4UpdateUser activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A join point is made on each click, so the crash log records this listener and the
        // tapped view.
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 不正な連打防止
            if (ClickGuard.isAllowed(ClickTimeStore.getLastClickTime())) {
                // The time is stamped before the URL opens, so a repeat tap during that work is
                // judged against this tap.
                ClickTimeStore.setLastClickTime(System.currentTimeMillis());
                CrashReporter.aspectOf();
                CrashReporter.logClick(proceedingJoinPoint);
                // キャッシュチャージとは？URL
                String url = activity.getString(R.string.url_cash_charge_explain);
                UrlLauncher.openUrlWithDialog((FragmentActivity) activity, url, (DialogCallback) null);
            } else {
                long currentTime = System.currentTimeMillis();
                // 時刻の巻き戻し対策:「現在時刻」より「前回クリック時刻」が後になっているかどうか
                if (currentTime < ClickTimeStore.getLastClickTime()) {
                    // Handles a clock that moved back. Example: stored time 10,000 ms and now
                    // 9,000 ms gives a new stored time of 8,500 ms, half a second before now, so
                    // the stamp is no longer in the future.
                    ClickTimeStore.setLastClickTime(currentTime - 1000 / 2);
                }
            }
        } catch (Throwable e) {
            // Errors stop here and do not reach the framework's click dispatch.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
