/*
 * Turns a tap on the sendButton view of TabOsaifuIssuedFragment, where onViewCreated installs this
 * listener, into the host activity's openBalance(). An accepted tap stamps the shared static
 * DoubleTapAspect.lastClickTime, plays the tap-scale animation on the view and calls the activity
 * 150 ms later. Inside the try block, a rejected tap only resets the stored time, and only when
 * the clock has moved backwards.
 */
package app.settings;

import android.view.View;
import android.view.animation.AnimationUtils;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class OsaifuIssuedFifthClickListener implements View.OnClickListener {
    /**
     * Built once in the static initializer and passed to SdkInitializer, together with this
     * listener and the tapped view, on every tap.
     */
    public static final Invocation.InvocationTarget joinPoint;
    public final TabOsaifuIssuedFragment tabFragment;

    static {
        SignatureFactory factory = new SignatureFactory(OsaifuIssuedFifthClickListener.class, "TabOsaifuIssuedFragment.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.fragment.TabOsaifuIssuedFragment$6", "android.view.View", "view", "void"));
    }

    public OsaifuIssuedFifthClickListener(TabOsaifuIssuedFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    @Override
    public final void onClick(View v) {
        // This call sits outside the try block, so its exceptions are not sent to ErrorReporter.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                v.startAnimation(AnimationUtils.loadAnimation(this.tabFragment.getActivity(), jp.belvevio.edyapp.R.anim.scale_for_tap));
                // The runnable fires after the try block has finished, so its exceptions bypass
                // ErrorReporter. getActivity() is read only when it runs, and a null activity
                // after detachment skips the call.
                v.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        TabOsaifuIssuedFragment.IssuedTabActions actions = (TabOsaifuIssuedFragment.IssuedTabActions) OsaifuIssuedFifthClickListener.this.tabFragment.getActivity();
                        if (actions != null) {
                            actions.openBalance();
                        }
                    }
                }, 150);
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
