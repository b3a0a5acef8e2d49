/*
 * Opens CbtExplain from the card function screen on tap. onClick records the call, applies the
 * shared DoubleTapAspect.lastClickTime gate and tracks one analytics event. It then starts
 * CbtExplain with a new NoData object under the TRANSITION_PARAMETER extra, the same key that
 * HelpOnlineBalanceClick uses for its parameters.
 */
package app.click.topmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.dialogdata.NoDataHolder;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import jp.belvevio.edyapp.android.view.top.RakutenCardFunction;

/**
 * カード残高移行のクリックリスナー
 */
public final class RakutenCardTransferClick implements View.OnClickListener {
    public static final Invocation.InvocationTarget onClickStaticPart;
    /**
     * The hosting screen serves both as the Intent context and as the activity that starts
     * CbtExplain.
     */
    public final RakutenCardFunction function;

    // onClick の結合点情報
    static {
        SignatureFactory factory;
        onClickStaticPart = (factory = new SignatureFactory(RakutenCardTransferClick.class, "RakutenCardFunction.java"))
                .createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.RakutenCardFunction$1", "android.view.View",
                "v", "void"));
    }

    public RakutenCardTransferClick(RakutenCardFunction function) {
        this.function = function;
    }

    @Override
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, v));
        try {
            // 連打防止
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // The event is tracked before the intent is built, so it is sent even if starting
                // the activity then fails.
                Analytics.track("[Android_app]rakutencard_func", "rakutencard_func_transfer");
                Activity activity = function;
                // The object is sent even though nothing is set on it, so the receiving screen
                // finds an object under TRANSITION_PARAMETER rather than null.
                NoDataHolder.NoData param = new NoDataHolder.NoData();
                Intent intent = new Intent(activity, CbtExplain.class);
                intent.putExtra("TRANSITION_PARAMETER", param);
                activity.startActivity(intent);
            } else {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
