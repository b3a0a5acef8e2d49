/*
 * Handles the cancel button on AutoChargeCancel. Each click first goes to the shared click hook
 * and then through the repeat filter. An accepted click runs cancelAutoCharge, which shows a
 * progress dialog that is not cancelable, reads the id from the activity's model and resets the
 * locally stored auto-charge settings. It then sends the request with an AutoChargeCancelCallback
 * bound to the same activity. Throwables raised during the click are reported and not passed on.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import app.charge.AutoChargeSettings;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;

import android.view.View;

import app.dialog.ProgressDialogFragment;

import params.ConfirmDialogParams;

import app.edy.request.EdyChargeRequester;

import app.autocharge.AutoChargeCancelCallback;

import app.aspect.DoubleTapAspect;

import app.autocharge3.SdkInitializer;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

/**
 * キャンセルボタンイベントのリスナクラスです。
 */
public final class CancelClickListener implements View.OnClickListener {

    /** onClickの結合点情報 */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    /** キャンセルボタンがクリックされたことを通知する対象 */
    public final AutoChargeCancel cancel;

    static {
        // The signature is built once, when the class loads, and reused for every click join
        // point.
        SignatureFactory factory = new SignatureFactory(CancelClickListener.class, "AutoChargeCancel.java");
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancel$1", "android.view.View", "v", "void"));
    }


    /**
     * コンストラクタです。
     * 
     * @param cancel キャンセルボタンがクリックされたことを通知する対象
     */
    public CancelClickListener(AutoChargeCancel cancel) {
        this.cancel = cancel;
    }

    @Override
    public final void onClick(View v) {
        // The hook runs before the repeat filter, so it sees every click, including ones dropped
        // below.
        SdkInitializer.beforeClick(SignatureFactory.makeJoinPointWithArgument(ON_CLICK_STATIC_PART, this, this, v));

        try {
            // The last-click time is shared with other screens, so a recent tap anywhere drops
            // this one. If the clock has gone back, for example last 10,000 and now 4,000, the
            // stored time becomes 3,500, so later checks measure from a past time.
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long currentTime = System.currentTimeMillis();
                // 端末時刻が戻された場合は前回クリック時刻を補正する
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
                return;
            }
            // Only an accepted click updates the stamp and goes on to the cancel process.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();

            cancelAutoCharge(this);

        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }

    }

    /**
     * オートチャージの解除処理
     * @param listener キャンセルボタンクリック用リスナ
     */
    public static void cancelAutoCharge(CancelClickListener listener) {
        // 処理中ダイアログを表示
        AutoChargeCancel activity = listener.cancel;
        // The default progress settings are filled in first, then cancelable is turned off, so
        // this override is not replaced.
        ConfirmDialogParams params = new ConfirmDialogParams();
        ErrorHandler.setDefaultProgress(params, activity.getApplicationContext());
        params.cancelable = false;
        ProgressDialogFragment.show(activity, params);
        // オートチャージ解除設定
        String id = listener.cancel.model.body.getEdyNo();
        //リセット
        AutoChargeSettings.resetAutoCharge(listener.cancel.getApplicationContext(),true);
        // The local reset has already happened when the request is sent, whatever the request's
        // result. model.body must be present, since getEdyNo is called on it directly.
        EdyChargeRequester.request(listener.cancel, new AutoChargeCancelCallback(listener.cancel), id);
    }
    
}
