/*
 * Kotlin Function1 callback that receives a preceding result as RawDataWithError and, on success,
 * starts the bank-unlink request. On failure, it dismisses the progress dialog and turns the
 * result into an AppError. It then either stops without a dialog, when the cause is
 * InvalidRequestException, or shows an error dialog. For cancel errors, that dialog gets a
 * ChargeSettingBankDeleteDialogListener, which returns to the top page on close. On success, the
 * response data serves as the session id and is sent with the model record and payment way id
 * through ApiAsyncTask, with an UnlinkCallback handling the reply.
 */
package app.charge.listeners;

import android.content.Context;
import android.os.AsyncTask;

import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.error.AppError;
import app.auth.request.InvalidRequestException;
import app.cancel.ErrorChecker;
import app.model4.BankChargeHistory;
import edy.net.request.ApiAsyncTask;
import app.errordialog.ErrorDialogFactory;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.UnlinkBankInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.UnlinkBankInfoResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeSettingBankDelete;
import payment.model.AccountInfo;
import reflect.signature.Invocation;
import params.DialogParams;

import kotlin.jvm.functions.Function1;

public final class ChargeSettingBankDeleteCallback implements Function1 {

    public final AccountInfo paymentWay;
    public final ChargeSettingBankDelete screen;
    public final Context context;

    public ChargeSettingBankDeleteCallback(ChargeSettingBankDelete screen, AccountInfo paymentWay, Context context) {
        this.screen = screen;
        this.paymentWay = paymentWay;
        this.context = context;
    }

    @Override
    public final Object invoke(Object response) {
        // The argument must be a RawDataWithError; any other type throws ClassCastException here.
        RawDataWithError unlinkResponse = (RawDataWithError) response;
        Invocation.InvocationTarget unusedTarget = ChargeSettingBankDelete.onCreateSignature;
        ChargeSettingBankDelete this_ = this.screen;
        if (!unlinkResponse.isSuccess()) {
            // Dismissed first so every failure path, including the silent one, leaves no progress
            // dialog on screen.
            ProgressDialogFragment.dismissIfShowing(this_);
            AppError appError = unlinkResponse.toAppError(this.context);
            Throwable appErrorCause = appError.getCause();
            // For this cause nothing further is shown and the user stays on the screen.
            if (appErrorCause instanceof InvalidRequestException) {
                return null;
            }

            DialogParams dialogParams = ErrorDialogFactory.createDialogParams(this_, appError);
            // Only cancel errors get a dismiss listener. Other errors show the dialog and leave
            // the user on this screen when it closes.
            if (ErrorChecker.isCancelError(appError)) {
                dialogParams.dismissListener = new ChargeSettingBankDeleteDialogListener(this_);
            }
            StandardAlertDialogFragment.showDialog(this_, dialogParams);
            return null;
        }

        // On success the response data must be a String, because it is cast and passed on as the
        // session id.
        String sessionId = (String) unlinkResponse.data;
        BankChargeHistory.BankChargeRecord record = this_.model.record;
        Context context = this_.getApplicationContext();
        AccountInfo paymentWay = this.paymentWay;
        ChargeSettingBankDelete.UnlinkCallback unlinkCallback = new ChargeSettingBankDelete.UnlinkCallback(this_, paymentWay);
        // record.label becomes the bank id and record.name the user id. The constructor takes user
        // id before bank id, so the two must not be swapped.
        String bankId = record.label;
        String userId = record.name;
        String bankPaymentWayId = paymentWay.getPaymentWayId();

        UnlinkBankInfoRequestBean requestBean = new UnlinkBankInfoRequestBean(context, userId, bankId, bankPaymentWayId, sessionId);
        // Running on THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
        // queuing on the default serial executor.
        new ApiAsyncTask<>(context, requestBean, new ApiTransformer(), new UnlinkBankInfoResultBean(), unlinkCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // Every path returns null, so the caller gets no value from this function.
        return null;
    }
}
