/*
 * A click listener that re-sends the blocked-user request for its owning BlackListUserError
 * screen. A single static timestamp, ClickTimer.lastClickTime, is shared with other screens to
 * suppress rapid repeat taps, so a tap here also affects taps elsewhere. An accepted tap stamps
 * the time and calls retryRequest. That method reads the owner's ID from owner.model.entry. It
 * then starts an ApiAsyncTask whose outcome goes to a BlackListUserErrorCallback. Any Throwable
 * raised during the tap is recorded through ErrorReporter rather than propagated.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.view.View;

import app.charge.ViewHelpers;
import click.ClickTimer;
import app.edy.api.EdyRequestHandler;
import app.edy.api.StatusResponse;
import app.edy.feedback.BlackListUserRequest;
import app.crash.ErrorReporter;

import edy.net.request.ApiAsyncTask;

public final class BlackListRetryClickListener implements View.OnClickListener {

    public final BlackListUserError owner;

    public BlackListRetryClickListener(BlackListUserError owner) {
        this.owner = owner;
    }

    @Override public final void onClick(View view) {
        try {
            // 連打防止
            if (ViewHelpers.isClickAllowed(ClickTimer.lastClickTime)) {
                ClickTimer.lastClickTime = System.currentTimeMillis();
                retryRequest(this);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < ClickTimer.lastClickTime) {
                    // If the system clock has moved behind the stored stamp, the stamp is pulled
                    // back to 500 ms before now so that it no longer lies in the future.
                    ClickTimer.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }

    /**
     * Static, taking the listener as an argument; all it needs from the listener is the owner,
     * which supplies the context, the request data and the callback target.
     */
    public static final void retryRequest(BlackListRetryClickListener callback) {
        BlackListUserError owner = callback.owner;
        String memberId = owner.model.entry.getIdm();

        BlackListUserRequest request = new BlackListUserRequest(owner, memberId);
        BlackListUserError.BlackListUserErrorCallback listener = new BlackListUserError.BlackListUserErrorCallback(owner);
        new ApiAsyncTask<>(owner, request, new EdyRequestHandler(), new StatusResponse(), listener).execute();
    }
}
