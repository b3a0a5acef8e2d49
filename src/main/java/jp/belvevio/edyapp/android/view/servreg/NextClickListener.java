/*
 * Handles the next tap on the agreement screen. The tap passes the same shared repeat-tap check as
 * the other listeners. It then builds the input screen's transition parameter from the owner's
 * current RegistrationState and starts UserInformationRegistrationInput. After that, in a finally
 * block, it reads the SiteCatalyst annotation on onClick and passes it to SiteCatalystTracker. The
 * tracking call therefore runs whether or not the transition throws, and any Throwable ends in
 * ErrorReporter.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.view.View;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.android.common.click.ClickTimeStore;
import util.ClickGuard;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.model.servreg.RegistrationInputState;
import jp.belvevio.edyapp.android.model.servreg.RegistrationState;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystTracker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 次へボタンタップです。
 */
class NextClickListener implements View.OnClickListener {

    /** onClickに付与したSiteCatalystアノテーションのキャッシュ */
    private static Annotation onClickAnnotation;

    /** onClick実行時のジョインポイント情報 */
    private static final JoinPoint.StaticPart onClickStaticPart;

    /** 呼び出し元 */
    final UserInformationRegistrationAgreement owner;

    static {
        // Created once when the class loads and reused for every join point built in onClick.
        Factory factory = new Factory("UserInformationRegistrationAgreement.java", NextClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationAgreement$4",
                "android.view.View", "v", "", "void"), 179);
    }

    NextClickListener(UserInformationRegistrationAgreement agreement) {
        owner = agreement;
    }

    /**
     * 次へボタンタップ
     * {@inheritDoc}
     */
    @Override
    @SiteCatalyst(
                    state = "[Nok_app]user_registration:top", group = "user_registration",
                    action = "userragistration_from_setting")
    public void onClick(final View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        ClickTimeStore.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
        try {
            // 連続タップを防止する
            if (ClickGuard.isClickable(ClickTimeStore.getLastClickTime())) {
                // Stored before the transition starts, so a quick second tap is checked against
                // this one.
                ClickTimeStore.setLastClickTime(System.currentTimeMillis());
                CrashReporter.aspectOf();
                CrashReporter.beforeOnClick(proceedingJoinPoint);
                try {
                    RegistrationInputState.TransitionParameter nextTransitionParameter = new RegistrationInputState.TransitionParameter();
                    // Reads owner.state, which onCreate sets from the intent or the saved bundle;
                    // onCreate must have completed before this tap.
                    RegistrationState.TransitionParameter transitionParameter = owner.state.transitionParameter;
                    // アプリ再開に必要な情報をセット
                    nextTransitionParameter.appResumeInfo = transitionParameter.appResumeInfo;
                    // The resume parameter is taken through its getter, while appResumeInfo is
                    // copied as a field.
                    nextTransitionParameter.appResumeParameter = transitionParameter.getAppResumeParameter();
                    // 追加カードは利用可能かを設定
                    nextTransitionParameter.isCardAdditional = transitionParameter.isCardAdditional;
                    // プライバシーポリシー同意済みフラグをON
                    nextTransitionParameter.privacyPolicyAgreed = true;
                    // 初期支払情報を設定
                    nextTransitionParameter.initialPaymentInfo = transitionParameter.initialPaymentInfo;
                    // Always false for the transition from this screen, regardless of the incoming
                    // state.
                    nextTransitionParameter.preProcessRequired = false;
                    // 「ユーザ情報入力」画面へ遷移
                    UserInformationRegistrationInput.start(owner, nextTransitionParameter);
                } finally {
                    // Runs even if building the parameter or starting the next screen throws, so
                    // every accepted tap is tracked; an exception here still reaches the outer
                    // catch.
                    SiteCatalystTracker.aspectOf();
                    Annotation annotation = NextClickListener.onClickAnnotation;
                    if (annotation == null) {
                        // Looks up onClick(View) on this class; a NoSuchMethodException would be
                        // caught by the outer catch.
                        annotation = NextClickListener.class.getDeclaredMethod("onClick", View.class)
                                .getAnnotation(SiteCatalyst.class);
                        NextClickListener.onClickAnnotation = annotation;
                    }
                    SiteCatalystTracker.afterOnClick(proceedingJoinPoint, (SiteCatalyst) annotation);
                }
            } else {
                // 前回タップ時刻が現在より後になっている場合は補正する
                long currentTimeMillis = System.currentTimeMillis();
                // A stored time later than now is pulled back to 500 ms before now, e.g. 20,000
                // becomes 19,500.
                if (currentTimeMillis < ClickTimeStore.getLastClickTime()) {
                    ClickTimeStore.setLastClickTime(currentTimeMillis - 500L);
                }
            }
        } catch (Throwable e) {
            // Failures from the transition or from tracking end here, not in the caller.
            app.crash.ErrorReporter.getInstance().report(e);
        }
    }
}
