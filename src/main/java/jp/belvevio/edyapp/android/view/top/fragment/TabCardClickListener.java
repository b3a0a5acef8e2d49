/*
 * Handles taps on the card button shown when the user is not logged in. Each tap first hands a
 * description of the onClick call to DoubleTapAspect. Taps are then filtered through the click
 * time stored in ClickGuard, which other listeners read and write too. An accepted tap plays the
 * tap scale animation and, 150 ms later, tells the hosting activity through CardActionListener
 * that the card was tapped.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import app.charge.ViewHelpers;
import app.aspect.DoubleTapAspect;
import util.ClickGuard;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.belvevio.edyapp.R;

import app.crash.ErrorReporter;

public final class TabCardClickListener implements View.OnClickListener {

    /**
     * Describes this onClick for DoubleTapAspect; it is built once in the static block and reused
     * on every click.
     */
    public static final Invocation.InvocationTarget ON_CLICK_STATIC_PART;

    public final TabCardNotLoggedInFragment fragment;

    static {
        SignatureFactory factory = new SignatureFactory(TabCardClickListener.class, "TabCardNotLoggedInFragment.java");
        ON_CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.top.fragment.TabCardNotLoggedInFragment$1",
                "android.view.View", "view", "void"));
    }

    public TabCardClickListener(final TabCardNotLoggedInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        DoubleTapAspect.beforeClick(SignatureFactory.makeInvocation(ON_CLICK_STATIC_PART, this, this, view));
        try {
            // ClickGuard.lastClickTime is shared static state, so a recent tap on another guarded
            // button also blocks this one.
            if (ViewHelpers.hasElapsed(ClickGuard.lastClickTime)) {
                ClickGuard.lastClickTime = System.currentTimeMillis();
                Animation anim = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.scale_for_tap);
                view.startAnimation(anim);
                // The 150 ms delay lets the scale animation play before the activity reacts to the
                // tap.
                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The host activity must implement CardActionListener or this cast throws.
                        // getActivity is null once the fragment is detached, so a late run does
                        // nothing.
                        TabCardNotLoggedInFragment.CardActionListener listener =
                                (TabCardNotLoggedInFragment.CardActionListener) fragment.getActivity();
                        if (listener != null) {
                            listener.onCardTapped();
                        }
                    }
                }, 150L);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // If the clock has gone backwards, the stored time is pulled back to 500 ms before
                // now. For example, stored 10,000 and now 9,000 gives 8,500.
                if (currentTimeMillis < ClickGuard.lastClickTime) {
                    ClickGuard.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            // Any failure is reported and swallowed, so a tap never crashes the app.
            ErrorReporter.getInstance().report(e);
        }
    }
}
