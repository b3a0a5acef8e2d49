/*
 * Click handler that EdyCardFragment attaches to its add-card layout. Each click is first reported
 * to ClickAdvice. When the shared double-tap guard allows the tap, the handler stamps
 * DoubleTapAspect.lastClickTime and calls onAddCardRequested on the fragment's listener. Failures
 * are recorded with ErrorReporter.
 */
package app.settings;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import advice.ClickAdvice;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import android.view.View;

public final class CardActionClickListener implements View.OnClickListener{
    public static final Invocation.InvocationTarget clickStaticPart;
    /**
     * Fields of the fragment are read at click time, not at construction, so the current listener
     * and arguments are used.
     */
    public final EdyCardFragment fragment;

    static {
        SignatureFactory factory = new SignatureFactory(CardActionClickListener.class, "EdyCardFragment.java");
        clickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.top.fragment.EdyCardFragment$7",
                "android.view.View", "view", "void"));
    }

    public CardActionClickListener(EdyCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The join point is reported before the guard, so suppressed repeat taps are reported as
        // well.
        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(clickStaticPart, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                EdyCardFragment.EdyCardFragmentListener listener = fragment.mListener;
                String cardId = fragment.mCardArguments.cardId;
                listener.onAddCardRequested();
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // A stamp lying in the future, for example after the clock moves back, is pulled
                // to 500 ms before now, matching the fragment's own handlers.
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                }
            }
        } catch (Throwable t) {
            // A tap after the fragment detaches finds a null listener; the resulting exception is
            // recorded here.
            ErrorReporter.getInstance().record(t);
        }
    }
}
