/*
 * Opens a web page from the help screen when the bound view is tapped. onClick reports each call
 * to SdkInitializer first. It then lets the tap through only when ViewHelpers.hasElapsed accepts
 * the shared static DoubleTapAspect.lastClickTime, so taps on other listeners that stamp that
 * field also hold this one back.
 */
package app.click.topmenu;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import jp.belvevio.edyapp.android.view.top.HelpPage;

/**
 * ヘルプページからWebページを開くクリックリスナー
 */
public final class HelpDialogClick implements View.OnClickListener {
    public static final Invocation.InvocationTarget onClickStaticPart;
    public final HelpPage activity;

    // onClick の結合点情報
    static {
        SignatureFactory factory;
        onClickStaticPart = (factory = new SignatureFactory(HelpDialogClick.class, "HelpPage.java"))
                .createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.HelpPage$3", "android.view.View", "v", "void"));
    }

    public HelpDialogClick(HelpPage activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        HelpPage helpPage = activity;
        // This call sits outside the try, so a failure here leaves onClick instead of reaching
        // ErrorReporter.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(HelpDialogClick.onClickStaticPart, this, this, v));
        try {
            // 連打防止
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                UrlLauncher.openUrlWithDialog(helpPage, helpPage.getString(2131755196), null);
            } else {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    // The clock is behind the stored time, for example stored 10,000 while now is
                    // 9,000. The stamp becomes 8,500, so it no longer lies in the future.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
