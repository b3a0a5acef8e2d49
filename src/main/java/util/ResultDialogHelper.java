package util;

import android.content.Context;

import app.charge.ErrorHandler;
import params.ConfirmDialogParams;

/** The progress shown while a move's password check and move run: "connecting", not cancelable. */
public final class ResultDialogHelper {

    private ResultDialogHelper() {
    }

    public static void setupDialog(ConfirmDialogParams params, Context context) {
        ErrorHandler.setBlockingProgress(params, context);
        params.cancelable = false;
    }
}
