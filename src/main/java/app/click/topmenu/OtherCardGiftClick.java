/*
 * Starts reading an unregistered card for gift redemption from the OtherCardFunction screen on
 * tap. The call is recorded with SdkInitializer, and the tap goes through only if the shared
 * DoubleTapAspect.lastClickTime check passes. An analytics event is then tracked, and
 * ReadUnregisteredCard.start runs with the GIFT usage.
 */
package app.click.topmenu;

import android.view.View;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import jp.belvevio.edyapp.android.view.top.OtherCardFunction;
import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard;

/**
 * 他社カード機能の「ギフト引き換え」ボタン押下のクリックリスナー
 */
public final class OtherCardGiftClick implements View.OnClickListener {
    public static final Invocation.InvocationTarget onClickStaticPart;
    public final OtherCardFunction function;

    // onClick の結合点情報
    static {
        SignatureFactory factory;
        onClickStaticPart = (factory = new SignatureFactory(OtherCardGiftClick.class, "OtherCardFunction.java"))
                .createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.OtherCardFunction$2", "android.view.View", "v",
                "void"));
    }

    public OtherCardGiftClick(OtherCardFunction function) {
        this.function = function;
    }

    @Override
    public final void onClick(View v) {
        // This call is outside the try, so a failure while recording escapes onClick and the tap
        // check never runs.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, v));
        try {
            // 連打防止
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The stamp is set before tracking and starting, so the next tap is measured from
                // this one even if those steps fail.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.track("[Android_app]edycard_func:status", "edycard_func_status_redeem");
                ReadUnregisteredCard.start(function, ReadUnregisteredCard.Usage.GIFT);
            } else {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            // Failures from tracking or from starting the card read are reported, not thrown.
            ErrorReporter.getInstance().report(th);
        }
    }
}
