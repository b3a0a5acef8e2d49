/*
 * Handles taps on the balance-check button of OsaifuOnlineBalance. An accepted tap, throttled by
 * the shared ClickTimer, disables the button, shows a progress dialog configured by
 * ErrorHandler.setRetryProgress and starts the check. The check creates a FeliCa controller in
 * internal storage mode with the starter's AuthCallback, but only while the starter's context and
 * activity references are both live and the activity is not finishing. If either reference has
 * been cleared, the method returns after showing the dialog without starting the controller.
 */
package jp.belvevio.edyapp.android.view.top;

import app.aspect.DoubleTapAspect;
import app.balance.OnlineBalanceStarter;
import click.ClickTimer;
import app.dialog.ProgressDialogFragment;
import app.util.ClientFactory;
import app.charge.ErrorHandler;
import app.charge.FelicaControllerFactory;
import app.charge.ViewHelpers;
import params.ConfirmDialogParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public final class RefreshClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget ON_CLICK_PART;

    public final OsaifuOnlineBalance balance;
    public final Button button;
    public final OnlineBalanceStarter starter;

    // Join point metadata passed to the aspect advice
    static {
        // The source name and the type string OsaifuOnlineBalance$1 describe this join point as
        // belonging to OsaifuOnlineBalance, not to this class.
        SignatureFactory factory = new SignatureFactory(RefreshClickListener.class, "OsaifuOnlineBalance.java");
        ON_CLICK_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.top.OsaifuOnlineBalance$1", "android.view.View", "v", "void"));
    }

    public RefreshClickListener(OsaifuOnlineBalance balance, Button button, OnlineBalanceStarter starter) {
        this.balance = balance;
        this.button = button;
        this.starter = starter;
    }

    public static final void startBalanceCheck(RefreshClickListener listener) {
        // The button is disabled and the dialog shown before the controller is created, so further
        // taps are blocked while a check runs.
        listener.button.setEnabled(false);
        ConfirmDialogParams dialogParams = new ConfirmDialogParams();
        OsaifuOnlineBalance balance = listener.balance;
        ErrorHandler.setRetryProgress(dialogParams, balance);
        ProgressDialogFragment.show(balance, dialogParams);
        OnlineBalanceStarter starter = listener.starter;
        // Both weak references are checked; the cast assumes the starter was built for an
        // OsaifuOnlineBalance.
        if (starter.contextRef.get() != null) {
            Activity activity = (OsaifuOnlineBalance) starter.balanceRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The AuthCallback is built from the starter and its listener field, so controller
                // results flow back through that listener.
                FelicaControllerFactory.createController(activity, new OnlineBalanceStarter.AuthCallback(starter, starter.listener),
                        ClientFactory.StorageMode.INTERNAL);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // The aspect runs on every tap, before the throttle decides whether to accept it.
        DoubleTapAspect.beforeClick(SignatureFactory.createInvocation(ON_CLICK_PART, this, this, v));
        try {
            // The timestamp is static and shared with the other click handlers that use
            // ClickTimer.
            if (ViewHelpers.hasElapsed(ClickTimer.lastClickTime)) {
                ClickTimer.lastClickTime = System.currentTimeMillis();
                startBalanceCheck(this);
            } else {
                // The clock went backwards: move the last click time so later taps are accepted
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < ClickTimer.lastClickTime) {
                    // Example: the stored time is 12,000 ms and the clock now reads 11,000 ms, so
                    // the stored time becomes 10,500.
                    ClickTimer.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable throwable) {
            // Failures inside the try, including errors from creating the controller, are reported
            // and not passed on to the click dispatch.
            ErrorReporter.getInstance().report(throwable);
        }
    }

}
