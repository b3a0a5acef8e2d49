/*
 * Opens the R.string.edy_top_edym_url address through UrlLauncher.openUrlWithDialog when the
 * message item on the top page is tapped. This happens only if ViewHelpers.hasElapsed accepts the
 * last stamp in the shared static DoubleTapAspect.lastClickTime.
 */
package app.click.topmenu;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class MessageClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final TopPage page;

    public MessageClickListener(TopPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        // The page serves both as the context for the launcher and as the source of the URL
        // string.
        TopPage page = this.page;
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // Null is passed as the third argument of openUrlWithDialog, as the other URL
                // listeners in this package also do.
                UrlLauncher.openUrlWithDialog(page, page.getString(R.string.edy_top_edym_url), null);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // A future stamp is reset to 500 ms before now; for example, now 2,000 and
                    // stamp 2,600 give 1,500.
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(MessageClickListener.class, "TopPage.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.TopPage$7", "android.view.View", "view", "void"));
    }
}
