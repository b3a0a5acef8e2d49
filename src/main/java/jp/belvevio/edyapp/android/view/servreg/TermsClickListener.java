/*
 * Opens the service-registration terms URL, read from string resources, through
 * UrlLauncher.openUrlWithDialog when the terms link is tapped. It shares one last-click time in
 * ClickTimeStore with the other listeners on this screen. The repeat-tap check therefore compares
 * against the last accepted tap on any of them. An accepted tap is reported to CrashReporter
 * before the URL opens, and any Throwable goes to ErrorReporter.
 */
package jp.belvevio.edyapp.android.view.servreg;

import androidx.fragment.app.FragmentActivity;
import android.view.View;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import util.ClickGuard;
import app.charge.UrlLauncher;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 規約読みリンクタップです。
 */
class TermsClickListener implements View.OnClickListener {

    /** onClick実行時のジョインポイント情報 */
    private static final JoinPoint.StaticPart onClickStaticPart;

    /** 呼び出し元 */
    final UserInformationRegistrationAgreement owner;

    static {
        // Created once when the class loads and reused for every onClick join point.
        Factory factory = new Factory("UserInformationRegistrationAgreement.java", TermsClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationAgreement$2",
                "android.view.View", "v", "", "void"), 158);
    }

    TermsClickListener(UserInformationRegistrationAgreement agreement) {
        owner = agreement;
    }

    /**
     * 規約読みリンクタップ
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 連続タップを防止する
            if (ClickGuard.isClickable(ClickTimeStore.getLastClickTime())) {
                // Recorded before the URL is opened, so a repeat tap during the launch is measured
                // from here.
                ClickTimeStore.setLastClickTime(System.currentTimeMillis());
                CrashReporter.aspectOf();
                CrashReporter.beforeOnClick(proceedingJoinPoint);
                String url = owner.getString(R.string.UrlTermsServiceRegist);
                // The cast holds because the owner is an AppCompatActivity, which extends
                // FragmentActivity; the third argument is passed as null.
                UrlLauncher.openUrlWithDialog((FragmentActivity) owner, url, null);
            } else {
                // 前回タップ時刻が現在より後になっている場合は補正する
                long currentTimeMillis = System.currentTimeMillis();
                // A stored time later than now is reset to 500 ms before now, e.g. 5,000 becomes
                // 4,500.
                if (currentTimeMillis < ClickTimeStore.getLastClickTime()) {
                    ClickTimeStore.setLastClickTime(currentTimeMillis - 500L);
                }
            }
        } catch (Throwable e) {
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
