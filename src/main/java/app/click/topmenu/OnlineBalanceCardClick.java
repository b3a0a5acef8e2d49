/*
 * Opens CardOnlineBalance from OnlineBalanceMenu when the card-reading entry is tapped, with no
 * extras. onClick records the call with SdkInitializer and applies the shared
 * DoubleTapAspect.lastClickTime gate. It then stamps the time and starts the activity through the
 * held menu.
 */
package app.click.topmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import jp.belvevio.edyapp.android.view.top.CardOnlineBalance;
import jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu;

/**
 * 残高照会メニューの「カード読み取り」のクリックリスナー
 */
public final class OnlineBalanceCardClick implements View.OnClickListener {
    public static final Invocation.InvocationTarget onClickStaticPart;
    /**
     * The hosting menu is used both as the Intent context and to start the activity.
     */
    public final OnlineBalanceMenu menu;

    // onClick の結合点情報
    static {
        SignatureFactory factory;
        onClickStaticPart = (factory = new SignatureFactory(OnlineBalanceCardClick.class, "OnlineBalanceMenu.java"))
                .createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu$2", "android.view.View", "v",
                "void"));
    }

    public OnlineBalanceCardClick(OnlineBalanceMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, v));
        try {
            // 連打防止
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The time is stamped before startActivity, so a second tap right after is
                // measured from this one even before the new screen appears.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Activity activity = menu;
                activity.startActivity(new Intent(activity, CardOnlineBalance.class));
            } else {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    // The stamp moves to 500 ms before now only when the clock reads earlier than
                    // the stored value, for example after a clock change.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
