/*
 * Takes a RawDataWithError result and carries on the card flow of a BalanceMigrationComplete
 * screen. On success it pairs the returned string with the CVV typed into cvvEditText and sends a
 * timestamped CvvInput request, whose reply goes to CardTokenCallback. On failure it closes the
 * progress dialog and shows an error dialog built from the AppError.
 */
package app.melmebex;

import android.content.Context;

import app.auth.request.InvalidRequestException;
import app.cancel.ErrorChecker;
import params.DialogParams;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.edy.request.TimestampedRequests;
import app.error.AppError;
import app.errordialog.ErrorDialogFactory;
import payment.model.CvvInput;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import reflect.signature.Invocation;

import kotlin.jvm.functions.Function1;

public final class BalanceMigrationCompleteResultHandler implements Function1 {

    public final Context context;
    public final BalanceMigrationComplete screen;

    public BalanceMigrationCompleteResultHandler(BalanceMigrationComplete balanceMigrationComplete, Context context) {
        this.screen = balanceMigrationComplete;
        this.context = context;
    }

    @Override
    public final Object invoke(Object result) {
        RawDataWithError response = (RawDataWithError) result;
        Invocation.InvocationTarget joinPoint = BalanceMigrationComplete.ON_CREATE_STATIC_PART;
        this.screen.getClass();
        if (response.isSuccess()) {
            String data = (String) response.data;
            // Read when the result arrives, so the CVV sent is whatever the field holds at that
            // moment.
            String cvvNumber = this.screen.cvvEditText.getText().toString();
            CvvInput request = new CvvInput();
            request.setCvv(cvvNumber);
            // The returned string goes to CardTokenCallback, not into the request, so the callback
            // gets it alongside the reply.
            TimestampedRequests.sendTimestampedRequest(this.screen.getApplicationContext(), new BalanceMigrationComplete.CardTokenCallback(this.screen, data), request);

        } else {
            // The progress dialog is closed only on failure; the success branch leaves it alone
            // because another request follows.
            ProgressDialogFragment.dismissIfShowing(this.screen);
            AppError error = response.getAppError(this.context);
            // An error caused by InvalidRequestException shows no dialog; only the progress dialog
            // is closed.
            if (!(error.getCause() instanceof InvalidRequestException)) {
                DialogParams params = ErrorDialogFactory.create(this.screen, error);
                // Only errors with a cancel action get a dismiss listener, which returns the
                // screen to the top when the dialog closes.
                if (ErrorChecker.hasCancelAction(error)) {
                    params.dismissListener = new BalanceMigrationCompleteDismissListener(this.screen);
                }
                StandardAlertDialogFragment.showDialog(this.screen, params);
            }
        }
        // Always null; the result value carries nothing.
        return null;
    }
}
