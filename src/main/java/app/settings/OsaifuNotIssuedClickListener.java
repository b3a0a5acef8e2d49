/*
 * Forwards a tap to the host activity of a ButtonFragment as onButtonClick(), so that activity
 * must implement ButtonFragment.ClickListener. Taps are throttled by the static
 * DoubleTapAspect.lastClickTime, shared with the other listeners here. An invocation record built
 * from the static joinPoint goes to SdkInitializer before the throttled part runs.
 */
package app.settings;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class OsaifuNotIssuedClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final ButtonFragment fragment;

    static {
        SignatureFactory factory = new SignatureFactory(OsaifuNotIssuedClickListener.class, "TabOsaifuNotIssuedFragment.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.fragment.TabOsaifuNotIssuedFragment$1", "android.view.View", "view", "void"));
    }

    public OsaifuNotIssuedClickListener(ButtonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Sits outside the try block, so exceptions from this call are not reported.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Stamped before the activity call, so the throttle still holds if onButtonClick
                // throws.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                ((ButtonFragment.ClickListener) this.fragment.getActivity()).onButtonClick();
            } else {
                long now = System.currentTimeMillis();
                // clock moved backwards: let the next tap through
                if (now < DoubleTapAspect.lastClickTime) {
                    // For example, a stored time of 5,000 with a current time of 4,200 resets the
                    // stored time to 3,700.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            // onButtonClick runs synchronously inside the try, so a failed cast or call is reported
            // here.
            ErrorReporter.getInstance().report(th);
        }
    }
}
