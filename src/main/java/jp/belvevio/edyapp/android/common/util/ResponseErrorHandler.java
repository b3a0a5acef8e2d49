package jp.belvevio.edyapp.android.common.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.charge.ErrorHandler;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.view.point.AUPointInput;
import params.DialogParams;

/** Tells the member about a failed server reply, as the app's error handling sorts it (ErrorHandler). */
public final class ResponseErrorHandler {

    private ResponseErrorHandler() {
    }

    /**
     * Shows the reply's error (or opens the error screen it calls for); params, when given, is the
     * dialog to fill, resultListener is told of the outcome.
     */
    public static void showErrorDialog(FragmentActivity activity, ApiResponse response, DialogParams params,
                                       AUPointInput.AuthStartListener.WeakActivityRef resultListener) {
        ErrorHandler.showError(activity, response, params, resultListener);
    }

    /** Fills params as the notice that the server could not be reached. */
    public static void setConnectionError(DialogParams params, Context context) {
        params.title = context.getString(R.string.error);
        params.message = context.getString(R.string.msg_error_connection_failure);
        params.positiveLabel = context.getString(R.string.ok);
    }
}
