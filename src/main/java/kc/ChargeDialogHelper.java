package kc;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.charge.ErrorHandler;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;
import jp.belvevio.edyapp.R;
import params.DialogParams;

/** The dialogs of the phone card's card confirmation with its auto-charge choice (ChargeConfigInfoConfirmNew). */
public final class ChargeDialogHelper {
    private ChargeDialogHelper() {
    }

    /** The daily limit chosen is below the amount: the progress closes and the alert tells it. */
    public static void showLimitError(FragmentActivity activity) {
        ProgressDialogFragment.dismissIfShowing(activity);
        DialogParams params = new DialogParams();
        params.title = activity.getString(R.string.error_name_not_set_title);
        params.message = activity.getString(R.string.error_autocharge_incorrect);
        StandardAlertDialogFragment.showReplacing(activity, params);
    }

    /** A power-saving app may stop the auto-charge: the notice, closed, goes on through the listener. */
    public static void showEcoModeDialog(FragmentActivity activity, SerializableDialogDismissListener listener) {
        ProgressDialogFragment.dismissIfShowing(activity);
        DialogParams params = new DialogParams();
        params.title = activity.getString(R.string.autocharge_setting_confirm_dialog_title);
        params.message = activity.getString(R.string.autocharge_setting_confirm_dialog_msg);
        params.positiveLabel = activity.getString(R.string.ok_button);
        params.dismissListener = listener;
        StandardAlertDialogFragment.showReplacing(activity, params);
    }

    /** The auto-charge could not be set (the charge method was): its alert, whose button goes on. */
    public static void setupAutoChargeErrorDialog(DialogParams params, Context context,
            SerializableDialogButtonClickListener listener) {
        ErrorHandler.setDefaultErrorDialog(params, context);
        params.message = context.getString(R.string.charge_config_auto_charge_not_set);
        params.positiveListener = listener;
    }

    /** The same alert, going on when it is closed (listener as its dismiss listener). */
    public static void setupAutoChargeErrorDialog(DialogParams params, Context context,
            SerializableDialogDismissListener listener) {
        ErrorHandler.setDefaultErrorDialog(params, context);
        params.message = context.getString(R.string.charge_config_auto_charge_not_set);
        params.dismissListener = listener;
    }

    /** The member picked is not the one the bank charge was set up with: switch? (the caller sets the OK listener). */
    public static void setupMemberChangeDialog(DialogParams params, Context context) {
        params.message = context.getString(R.string.charge_config_member_change);
        params.positiveLabel = context.getString(R.string.ok_button);
        params.negativeLabel = context.getString(R.string.app_btn_cancel);
    }
}
