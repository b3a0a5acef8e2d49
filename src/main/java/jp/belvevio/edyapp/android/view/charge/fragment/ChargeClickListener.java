/*
 * Handles taps on the charge button: each tap is tracked, taps that come too soon after the last
 * accepted one are dropped, and an accepted tap sends an analytics screen event and plays the
 * button animation. The click guard's last-click time is shared static state.
 * ChargeAnimationListener then continues the flow when the animation ends, and any exception
 * thrown in onClick is reported instead of propagating.
 */
package jp.belvevio.edyapp.android.view.charge.fragment;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import util.ClickGuard;
import tracking.ClickTracker;

import app.crash.ErrorReporter;

import app.edy.errors.ApplicationShareInfo;

import click.ClickTimer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.belvevio.edyapp.R;

public final class ChargeClickListener implements View.OnClickListener {

    /**
     * Describes the onClick signature so each click can be passed to the click tracker.
     */
    public static final Invocation.InvocationTarget ON_CLICK_SITE;

    public final ChargeInputFragment fragment;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeClickListener.class, "ChargeInputFragment.java");
        ON_CLICK_SITE = factory.staticSite(factory.methodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment$7",
                "android.view.View", "view", "void"));
    }

    public ChargeClickListener(ChargeInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ClickTracker.track(SignatureFactory.invocationWithArg(ON_CLICK_SITE, this, this, view));
        try {
            // ignore repeated clicks within a short interval
            if (ClickTimer.isIntervalElapsed(ClickGuard.lastClickTime)) {
                // The time is stored only for accepted clicks, so a burst of taps measures from
                // the first accepted one.
                ClickGuard.lastClickTime = System.currentTimeMillis();
                startCharge(this, view);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // If the clock has moved back, the stored time is rewound to 500 ms before now so
                // it no longer lies in the future; for example last 10,000 and now 9,000 gives
                // 8,500.
                if (currentTimeMillis < ClickGuard.lastClickTime) {
                    ClickGuard.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public static final void startCharge(ChargeClickListener listener, View view) {
        AnalyticsParams params = new AnalyticsParams();
        ChargeInputFragment fragment = listener.fragment;

        // The auth method is built here only to choose the analytics screen name; it is rebuilt on
        // every accepted tap, so it follows the view model's current selection flag.
        ChargeAuthMethod authMethod = ChargeAuthMethod.create(fragment.requireActivity(), fragment.viewModel);

        params.putEdyNo(fragment.getParameter().edyNo);
        params.putCallerApp(ApplicationShareInfo.getInstance().getTaskInfo(fragment.requireActivity()).app);
        Analytics.send(fragment.getSessionId(), null, params, authMethod.getScreenName());

        final Animation animationFades = AnimationUtils.loadAnimation(listener.fragment.getContext(), R.anim.charge_btn_click);
        view.startAnimation(animationFades);
        // The listener's onAnimationEnd is what moves the flow on, so replacing or skipping this
        // animation also skips that step.
        animationFades.setAnimationListener(new ChargeAnimationListener(listener));
    }
}
