package chargeflow;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.charge2.ChargeErrorDialogs;
import app.dialog.StandardAlertDialogFragment;
import chargeerror.ChargeErrorInfo;
import chargeresult.ChargeResult;
import chargeresult.ChargeResultParams;
import dialog.ProgressHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.RakutenPointComplete;
import params.DialogParams;
import payment.model.ChargeSetting;
import point.model.PointSettingsHolder;

/** The end of a point-charge step: its completion, or its error. */
public final class ChargeFlow {

    private ChargeFlow() {
    }

    /** The card is linked to the member's points: the link's completion (the service's message). */
    public static void showComplete(FragmentActivity activity, ChargeSetting method, ChargeResultParams params) {
        ProgressHelper.hide(activity);
        PointSettingsHolder.PointSettingsInfo info = new PointSettingsHolder.PointSettingsInfo();
        info.code = params.edyNo;
        info.label = params.idm;
        info.first = activity.getString(R.string.point_linkage_service_name);
        info.second = params.message;
        Intent intent = new Intent(activity, RakutenPointComplete.class);
        intent.putExtra("TRANSITION_PARAMETER", info);
        activity.startActivityForResult(intent, info.getRequestCode());
    }

    /** The step failed (-1: the card's balance could not be known): the error, then the top page. */
    public static void handleError(FragmentActivity activity, ChargeErrorInfo error, ChargeResult result) {
        ProgressHelper.hide(activity);
        DialogParams params = new DialogParams();
        ChargeErrorDialogs.fillDefaultAlert(params, activity);
        params.message = activity.getString(error.errorCode == -1
                ? R.string.point_charge_balance_unknown : R.string.point_charge_step_failed);
        params.positiveListener = new ChargeErrorDialogs.ToTopPageListener();
        StandardAlertDialogFragment.showDialog(activity, params);
    }
}
