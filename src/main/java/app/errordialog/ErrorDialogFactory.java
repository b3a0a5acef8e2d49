package app.errordialog;

import android.content.Context;
import android.text.TextUtils;

import app.error.AppError;
import jp.belvevio.edyapp.R;
import params.DialogParams;

/**
 * Builds the params of the standard error alert (app.dialog.StandardAlertDialogFragment) for an
 * error: the AppError's own title and localized message, or the general error title and message
 * for any other throwable, with one OK button. The caller adds listeners (dismiss, retry ...) and
 * shows it. create, createParams, createErrorDialog and createDialogParams are the names the
 * callers use for the same thing.
 */
public final class ErrorDialogFactory {

    private ErrorDialogFactory() {
    }

    public static DialogParams create(final Context context, final Throwable error) {
        final DialogParams params = new DialogParams();

        String title = null;
        String message = null;
        if (error instanceof AppError) {
            final AppError appError = (AppError) error;
            title = appError.getTitle();
            message = appError.getLocalizedMessage();
        } else if (error != null) {
            message = error.getLocalizedMessage();
        }

        params.title = TextUtils.isEmpty(title) ? context.getString(R.string.error_dialog_title) : title;
        params.message = TextUtils.isEmpty(message) ? context.getString(R.string.error_dialog_message_default) : message;
        params.positiveLabel = context.getString(R.string.error_dialog_button_ok);
        params.cancelable = true;
        return params;
    }

    public static DialogParams createParams(final Context context, final Throwable error) {
        return create(context, error);
    }

    public static DialogParams createErrorDialog(final Context context, final Throwable error) {
        return create(context, error);
    }

    public static DialogParams createDialogParams(final Context context, final Throwable error) {
        return create(context, error);
    }
}
