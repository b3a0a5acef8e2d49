package jp.belvevio.edyapp.android.logic.autocharge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.FragmentActivity;

import app.autocharge.AutoChargeFlow;
import app.charge.PreferenceStore;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogAction;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
import jp.belvevio.edyapp.android.view.autocharge.fragment.AutoChargeAmountInputFragment;
import params.DialogParams;

/**
 * The auto-charge steps of the credit-card input screen, as the auto-charge setting screen does
 * them: the stored amounts shown in the amount fragments, the daily limit checked against the charge
 * amount, the eco-mode confirmation, and the blocking progress.
 */
public final class AutoChargeUtils {

    /** The power-saving app whose presence asks the member to confirm auto-charge first. */
    private static final String ECO_MODE_PACKAGE = "jp.co.sharp.android.ecomode";

    private AutoChargeUtils() {
    }

    /** Selects the stored amount (an Integer preference) in the amount fragment's spinner at fragmentId. */
    public static void showAmountInput(FragmentActivity activity, int fragmentId, PreferenceStore.PrefKey key) {
        AutoChargeAmountInputFragment fragment = (AutoChargeAmountInputFragment)
                activity.getSupportFragmentManager().findFragmentById(fragmentId);
        Object stored = key.getManipulator().get(PreferenceStore.getInstance(activity.getApplicationContext()));
        Spinner spinner = (Spinner) fragment.getView().findViewById(R.id.spinner);
        SpinnerAdapter adapter = spinner.getAdapter();
        int position = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(stored)) {
                position = i;
                break;
            }
        }
        spinner.setSelection(position);
    }

    /** True when the amounts can't be accepted: the daily limit is below the amount of one charge. */
    public static boolean checkAmountLimit(int dailyLimit, int chargeAmount) {
        return dailyLimit < chargeAmount;
    }

    /** The alert for a daily limit below the charge amount. */
    public static void showAutoChargeError(FragmentActivity activity) {
        DialogParams params = new DialogParams();
        Context context = activity.getApplicationContext();
        params.title = context.getString(R.string.error_name_not_set_title);
        params.message = context.getString(R.string.error_autocharge_incorrect);
        StandardAlertDialogFragment.showReplacing(activity, params);
    }

    /** Whether the member confirms auto-charge first: the eco-mode app (which may stop it) is installed. */
    public static boolean isAutoChargeAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ECO_MODE_PACKAGE, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showConfirmDialog(FragmentActivity activity, DialogClickListener listener) {
        AutoChargeFlow.showConfirmDialog(activity, listener);
    }

    /** The blocking progress; cancelling it runs the action (e.g. stops the screen's request). */
    public static void showProgress(FragmentActivity activity, SerializableDialogAction cancelAction) {
        AutoChargeFlow.showAutoChargeDialog(activity, cancelAction);
    }
}
