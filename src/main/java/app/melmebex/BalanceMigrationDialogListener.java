/*
 * Shows a popup dialog over the balance migration completion screen when the attached view is
 * tapped. Each tap is first recorded by ClickTracker, then gated by the static
 * DoubleTapAspect.lastClickTime. Every listener in this package reads and writes that field, so an
 * accepted tap on any of them can hold back the others. Anything thrown inside the gate goes to
 * ErrorReporter instead of reaching the view.
 */
package app.melmebex;

import android.view.View;

import androidx.annotation.NonNull;

import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.ClickTracker;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.dialog.PopupDialogFragment;
import app.popup.DialogOptions;

/**
 * 残高引き継ぎ完了画面のダイアログ表示のリスナークラス
 */
public final class BalanceMigrationDialogListener implements View.OnClickListener {

    /**
     * onClick のジョインポイント静的情報
     */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    static {
        SignatureFactory factory = new SignatureFactory(BalanceMigrationDialogListener.class,
                "BalanceMigrationComplete.java");
        // Built once when the class loads; the signature names the owner's onClick with one View
        // parameter and a void return, and every tracked tap reuses it.
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete$4", "android.view.View", "view",
                "void"));
    }

    /**
     * 残高引き継ぎ完了画面
     */
    @NonNull
    public final BalanceMigrationComplete owner;

    public BalanceMigrationDialogListener(@NonNull BalanceMigrationComplete balanceMigrationComplete) {
        this.owner = balanceMigrationComplete;
    }

    // region public method

    @Override
    public void onClick(View view) {
        // This call sits outside the try, so refused taps are tracked too, and a failure here is
        // not reported.
        ClickTracker.track(SignatureFactory.makeInvocation(ON_CLICK_STATIC_PART, this, this, view));
        try {
            // 連続タップを防止する
            if (ViewHelpers.canClick(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                DialogOptions dialogOptions = new DialogOptions();
                dialogOptions.layoutId = 2131492953;
                dialogOptions.viewId = 2131296608;
                dialogOptions.cancelable = false;
                PopupDialogFragment.show(owner, dialogOptions);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // 端末時刻が戻された場合に備えて補正する
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: the stored time is 10000 and the clock, set back, reads 4000, so
                    // the stored time becomes 3500 and later checks compare against a time behind
                    // the clock.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // endregion
}
