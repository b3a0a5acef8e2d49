/*
 * Sends the user from the device change procedure completion screen to identity verification when
 * the attached view is tapped. onClick records the tap, then checks and stamps the static
 * DoubleTapAspect.lastClickTime shared with the other listeners in this package. It then starts
 * the verification screen with autoStart on. Throwables thrown inside that gate are reported
 * instead of propagating to the view.
 */
package app.melmebex;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete;
import jp.belvevio.edyapp.android.view.idverify.IdVerify;
import idverifymodel.IdVerifyModel;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.ClickTracker;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

/**
 * デバイス変更手続き完了画面の本人確認画面遷移のリスナークラス
 */
public final class DeviceChangeIdVerifyListener implements View.OnClickListener {

    /**
     * onClick のジョインポイント静的情報
     */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(DeviceChangeIdVerifyListener.class,
                "DeviceChangeProcedureComplete.java");
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete$1", "android.view.View", "v",
                "void"));
    }

    /**
     * The completion screen used as the launching context; the constructor requires it to be
     * non-null, but the field itself carries no annotation.
     */
    public final DeviceChangeProcedureComplete owner;

    public DeviceChangeIdVerifyListener(@NonNull DeviceChangeProcedureComplete deviceChangeProcedureComplete) {
        this.owner = deviceChangeProcedureComplete;
    }

    // region public method

    @Override
    public void onClick(View view) {
        ClickTracker.track(SignatureFactory.makeInvocation(ON_CLICK_STATIC_PART, this, this, view));
        try {
            // 連続タップを防止する
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Invocation.InvocationTarget staticPart = DeviceChangeProcedureComplete.onCreateSignature;
                startIdVerifyPage(owner);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // 端末時刻が戻された場合に備えて補正する
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // When the clock has gone back below the stored time, the stored time is moved
                    // 500 ms behind now so it trails the clock; for example, stored 6000 and now
                    // 2500 gives 2000.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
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
        IdVerifyModel.IdVerifyParams params = new IdVerifyModel.IdVerifyParams();
        // Only autoStart is set on the params; owner is passed as the launching activity and is
        // not finished.
        params.autoStart = true;
        IdVerify.start(activity, params);
    }

    // endregion
}
