/*
 * Handles a click on the point switching complete screen by going back, as if the back key were
 * pressed. Each click is first traced and then checked against the shared static last-click time.
 * Any throwable is recorded rather than thrown.
 */
package app.pointselect.auth;

import app.charge.ViewHelpers;

import app.aspect.DoubleTapAspect;

import app.autocharge3.SdkInitializer;

import app.crash.ErrorReporter;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.view.View;

import jp.belvevio.edyapp.android.view.point.PointSwitchingComplete;

/**
 * ポイント切替完了画面のクリックリスナー。
 */
public final class PointSwitchingCompleteClickListener implements View.OnClickListener {

    /**
     * コンストラクタ。
     *
     * @param activity ポイント切替完了画面
     */
    public PointSwitchingCompleteClickListener(PointSwitchingComplete activity) {
        this.activity = activity;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v the view that was clicked.
     */
    @Override
    public void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(
                clickTrace, this, this, v));
        try {
            if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
                // The time is stored first, so a repeated tap while the screen is closing is
                // ignored.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                // 戻る
                activity.onBackPressed();

            } else {
                long now = System.currentTimeMillis();
                // If the clock has been set back below the stored time, the stored time moves to
                // 500 ms before now, so it is no longer in the future.
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordError(e);
        }
    }

    /**
     * ポイント切替完了画面
     */
    public final PointSwitchingComplete activity;

    public static final Invocation.InvocationTarget clickTrace;

    static {
        // This static trace target names PointSwitchingComplete's anonymous onClick; it is created
        // once and reused for every click.
        SignatureFactory factory = new SignatureFactory(PointSwitchingCompleteClickListener.class, "PointSwitchingComplete.java"); //$NON-NLS-1$
        clickTrace = factory.createInvocationTarget(factory.createMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.point.PointSwitchingComplete$1", "android.view.View", "v", "void"));
    }
}
