/*
 * On an accepted tap, calls TopPage.markRestartNeeded() and then passes the text of a string
 * resource to UrlLauncher.openUrlWithDialog, using the TabCardFragment's activity. Taps are
 * throttled by the static DoubleTapAspect.lastClickTime, shared with the other listeners here.
 * Each tap first passes an invocation record built from joinPoint to SdkInitializer.
 */
package app.settings;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardFragment;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class TabCardClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final TabCardFragment fragment;

    static {
        SignatureFactory factory = new SignatureFactory(TabCardClickListener.class, "TabCardFragment.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.fragment.TabCardFragment$3", "android.view.View", "v", "void"));
    }

    public TabCardClickListener(TabCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Outside the try block, so exceptions from this call are not reported.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // Called before the URL step; if getString or openUrlWithDialog throws, the
                // restart mark is already set and the error goes to ErrorReporter.
                TopPage.markRestartNeeded();
                UrlLauncher.openUrlWithDialog(this.fragment.getActivity(), this.fragment.getString(2131756522), null);
            } else {
                long now = System.currentTimeMillis();
                // clock moved backwards: let the next tap through
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
