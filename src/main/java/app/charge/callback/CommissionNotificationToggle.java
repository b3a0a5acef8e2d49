package app.charge.callback;

import androidx.fragment.app.FragmentActivity;

import app.charge.AppPrefs;
import app.dialog2.SerializableDialogToggleListener;

/**
 * Dialog toggle click change listener to switch whether to display notification that
 * notify the commission fee in charge.<br/>
 */
public final class CommissionNotificationToggle implements SerializableDialogToggleListener {

    /**
     * Writes on every toggle, so the stored flag always follows the latest checkbox state.
     */
    @Override
    public void onToggle(final FragmentActivity fragment, final boolean isChecked) {
        final AppPrefs prefs = AppPrefs.getInstance(fragment.getApplicationContext());
        // チェックなしのとき通知フラグを立てる
        AppPrefs.PrefKey.SINKIN_CHARGE_COMMISSION_FEE_NOTIFICATION_FLAG.getManipulator().set(!isChecked, prefs);
    }

}
