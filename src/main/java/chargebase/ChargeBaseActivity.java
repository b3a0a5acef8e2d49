package chargebase;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import base.BaseActivity;
import jp.belvevio.edyapp.R;

/**
 * Base of the charge popups where the member confirms the charge: with the password typed on the screen
 * (the screen goes on at once) or with the device's lock ({@link #confirmWithDeviceLock}: the lock screen,
 * whose result {@link #handleCommonActivityResult} hands to the hooks below).
 */
public abstract class ChargeBaseActivity extends BaseActivity {

    /** Request code of the device's lock screen. */
    public static final int REQUEST_CODE_DEVICE_AUTH = 102;

    /** The device's accounts may not be read (needed to pick a shared member ID). */
    public abstract void onAccountsPermissionMissing();

    /** The lock screen could not confirm the member: the charge asks for the password instead. */
    public abstract void onDeviceAuthConfirmed();

    /** The member left the lock screen without confirming. */
    public abstract void onAuthCancelled();

    /** The device has no secure lock to confirm the charge with. */
    public abstract void onDeviceLockMissing();

    /** The member confirmed the charge: with the password typed, or with the device's lock (password null). */
    public abstract void onChargeConfirmed(String password);

    /** Asks the member to confirm the charge with the device's lock (PIN, pattern, password or biometrics). */
    public void confirmWithDeviceLock() {
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = keyguard == null || !keyguard.isDeviceSecure() ? null
                : keyguard.createConfirmDeviceCredentialIntent(getString(R.string.auth_type_device), null);
        if (intent == null) {
            onDeviceLockMissing();
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_DEVICE_AUTH);
    }

    /** Handles the lock screen's result; false for any other request. */
    public boolean handleCommonActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE_DEVICE_AUTH) {
            return false;
        }
        if (resultCode == RESULT_OK) {
            onChargeConfirmed(null);
        } else if (resultCode == RESULT_CANCELED) {
            onAuthCancelled();
        } else {
            onDeviceAuthConfirmed();
        }
        return true;
    }
}
