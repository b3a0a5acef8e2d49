package util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.net.HttpURLConnection;

import app.charge.ErrorHandler;
import dialog.AlertDialogHelper;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;
import params.DialogParams;

/** What a screen does with a failed request's answer, for answers of any request (the gateway's and others). */
public final class ApiResultHelper {
    private ApiResultHelper() {
    }

    /** The action for the answer: the gateway's own rules for its answers, else by HTTP status and error kind. */
    public static ErrorHandler.ErrorAction getErrorAction(ApiResponse response) {
        if (response == null || response instanceof jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) {
            return ErrorHandler.resolveErrorAction((jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response);
        }
        if (response.isSuccess()) {
            return ErrorHandler.ErrorAction.DO_NOTHING;
        }
        if (response.getHttpResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
            return ErrorHandler.ErrorAction.MOVE_TO_MAINTENANCE_SCREEN;
        }
        if (response.getHttpResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            return ErrorHandler.ErrorAction.MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP;
        }
        if (response.getCommunicateErrorKind() == ApiRequestExecutor.ErrorKind.CANCELLED) {
            return ErrorHandler.ErrorAction.NOTIFY_CANCELLED;
        }
        return ErrorHandler.ErrorAction.ERROR_DIALOG;
    }

    /** The progress shown while a request runs (the default progress text). */
    public static void setupProgressDialog(params.ConfirmDialogParams params, Context context) {
        ErrorHandler.setDefaultProgress(params, context);
    }

    /** The common error dialog (title, message, OK). */
    public static void setupErrorDialog(DialogParams params, Context context) {
        ErrorHandler.setDefaultErrorDialog(params, context);
    }

    /** The common error screen for a gateway answer; other answers get the common error dialog. */
    public static void showCommonError(FragmentActivity activity, ApiResponse response) {
        if (response instanceof jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) {
            ErrorHandler.moveToCommonErrorScreen(activity,
                    (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response);
        } else {
            DialogParams params = new DialogParams();
            setupErrorDialog(params, activity);
            AlertDialogHelper.show(activity, params);
        }
    }
}
