/*
 * Takes a RawDataWithError result and, on success, sends the take-over request for the auto charge
 * settings held in the screen's transition model. The request carries two ids from the charge
 * state, the threshold, charge amount and limit amount from chargeSetting, the stored cardToken
 * and the returned string, and its reply goes to AutoChargeCallback. On failure it follows the
 * same error path as BalanceMigrationCompleteResultHandler.
 */
package app.melmebex;

import android.content.Context;

import app.auth.request.InvalidRequestException;
import app.cancel.ErrorChecker;
import app.charge.state.ChargeStateHolder;
import params.DialogParams;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.edy.request.EdyTakeOverRequests;
import app.error.AppError;
import app.errordialog.ErrorDialogFactory;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineSettingTakeOverInfoResultBean;
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import reflect.signature.Invocation;

import kotlin.jvm.functions.Function1;

public final class BalanceMigrationCompleteTakeOverHandler implements Function1 {

    public final Context context;
    public final BalanceMigrationComplete screen;

    public BalanceMigrationCompleteTakeOverHandler(BalanceMigrationComplete balanceMigrationComplete, Context context) {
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
            // The state must already hold chargeSetting; a null one throws here, and nothing in
            // this method catches it.
            ChargeStateHolder.ChargeState state = this.screen.transitionModel.getState();
            EdyOnlineSettingTakeOverInfoResultBean.AcChargeSettingInfo chargeSetting = state.chargeSetting;
            // Argument order matters: the two ids, then threshold, charge amount and limit amount,
            // then the card token and the returned string.
            EdyTakeOverRequests.sendTakeOver(this.screen.getApplicationContext(), new BalanceMigrationComplete.AutoChargeCallback(this.screen), state.getBankAccountId(), state.getEdyNo(), chargeSetting.getThreshold(), chargeSetting.getChargeAmount(), chargeSetting.getLimitAmount(), state.cardToken, data);
        } else {
            // Closed only on failure; on success the progress dialog is left alone while the
            // take-over request is pending.
            ProgressDialogFragment.dismissIfShowing(this.screen);
            AppError error = response.getAppError(this.context);
            // An InvalidRequestException cause ends here, with no dialog beyond closing the
            // progress one.
            if (!(error.getCause() instanceof InvalidRequestException)) {
                DialogParams params = ErrorDialogFactory.create(this.screen, error);
                // A cancel action adds BalanceMigrationCompleteDismissListener, so closing the
                // dialog returns the screen to the top; other errors only close.
                if (ErrorChecker.hasCancelAction(error)) {
                    params.dismissListener = new BalanceMigrationCompleteDismissListener(this.screen);
                }
                StandardAlertDialogFragment.showDialog(this.screen, params);
            }
        }
        return null;
    }
}
