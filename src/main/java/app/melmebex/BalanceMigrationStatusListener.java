/*
 * Moves on from the balance migration completion screen when the attached view is tapped, either
 * returning to the top or opening the identity verification screen. onClick records the tap and
 * checks the static DoubleTapAspect.lastClickTime, which it shares with the other listeners in
 * this package. When the tap is accepted, it stamps that time and calls navigateNext. The choice
 * depends on the owner's charge type and on the eKYC status captured at construction. Any
 * Throwable inside the gate goes to ErrorReporter.
 */
package app.melmebex;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import jp.belvevio.edyapp.android.view.idverify.IdVerify;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.ClickTracker;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import idverifymodel.IdVerifyModel;
import payment.model.ChargeSetting;

/**
 * 残高引き継ぎ完了画面の画面遷移のリスナークラス
 */
public final class BalanceMigrationStatusListener implements View.OnClickListener {

    /**
     * onClick のジョインポイント静的情報
     */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(BalanceMigrationStatusListener.class,
                "BalanceMigrationComplete.java");
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete$3", "android.view.View", "v", "void"));
    }

    /**
     * 残高引き継ぎ完了画面
     */
    @NonNull
    public final BalanceMigrationComplete balanceMigrationComplete;

    /**
     * EKYC認証ステータス
     */
    @NonNull
    public final RcashEkycGetEkycAuthResultBean.EkycAuthStatus ekycAuthStatus;

    /**
     * The status is fixed for this listener's lifetime, so a changed status needs a new listener.
     */
    public BalanceMigrationStatusListener(
            @NonNull BalanceMigrationComplete balanceMigrationComplete,
            @NonNull RcashEkycGetEkycAuthResultBean.EkycAuthStatus ekycAuthStatus) {
        this.balanceMigrationComplete = balanceMigrationComplete;
        this.ekycAuthStatus = ekycAuthStatus;
    }

    // region public method

    @Override
    public void onClick(View view) {
        ClickTracker.track(SignatureFactory.makeInvocation(ON_CLICK_STATIC_PART, this, this, view));
        try {
            // 連続タップを防止する
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                navigateNext(this);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // 端末時刻が戻された場合に備えて補正する
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // If the clock was set back below the stored time, the stored time is put 500
                    // ms behind now; for example, stored 9000 and now 2000 gives 1500.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * 次の画面へ遷移する
     *
     * @param listener BalanceMigrationStatusListener
     */
    public static void navigateNext(@NonNull BalanceMigrationStatusListener listener) {
        // Only bank charge can lead to identity verification; any other charge type returns to the
        // top whatever the status. chargeType.equals throws if chargeType is null, which onClick
        // catches but a direct caller of this method does not.
        if (listener.balanceMigrationComplete.chargeType.equals(ChargeSetting.BANK_CHARGE)) {
            // UNAPPLIED, RECONFIRMATION_REQUIRED, DEVICE_UNCONFIRMED and REJECTED need
            // verification, and every other status returns to the top. Example: bank charge with
            // REJECTED opens verification, while bank charge with a status outside these four
            // returns to the top.
            if (listener.ekycAuthStatus != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNAPPLIED
                    && listener.ekycAuthStatus
                    != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.RECONFIRMATION_REQUIRED
                    && listener.ekycAuthStatus
                    != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.DEVICE_UNCONFIRMED
                    && listener.ekycAuthStatus
                    != RcashEkycGetEkycAuthResultBean.EkycAuthStatus.REJECTED) {
                listener.balanceMigrationComplete.returnToTop();
            } else {
                startIdVerifyPage(listener.balanceMigrationComplete);
            }
        } else {
            listener.balanceMigrationComplete.returnToTop();
        }
    }

    // endregion

    // region private methods

    /**
     * 本人確認画面を表示する
     *
     * @param activity Activity
     */
    private static void startIdVerifyPage(@NonNull Activity activity) {
        // autoStart is set to true before the params are handed to IdVerify.start; the owner
        // activity is passed as the launching context and is not finished here.
        IdVerifyModel.IdVerifyParams params = new IdVerifyModel.IdVerifyParams();
        params.autoStart = true;
        IdVerify.start(activity, params);
    }

    // endregion
}
