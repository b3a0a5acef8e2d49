/*
 * Shows a non-cancelable logout confirmation dialog while the session store reports a logged-in
 * user, and closes itself when there is no login or when a logout broadcast addressed to this
 * app's package arrives. onCreate registers the receiver and checks the login flag. onStart checks
 * the flag again and builds the dialog only if none is showing. onDestroy dismisses the dialog and
 * unregisters the receiver. The receiver's registered flag keeps registering and unregistering
 * paired, so each happens at most once per activity instance.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import auth.AuthManager;
import auth.SessionStore;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;

import login.CancelLogoutListener;
import login.LogoutConfirmListener;

public class LogoutActivity extends FragmentActivity {

    public static final int UNSET_CODE = 0;

    // receiver instance
    public LogoutReceiver receiver;

    // confirmation dialog currently shown, if any
    private AlertDialog dialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user__logout_main_view);

        // set up the receiver to close the screen when a logout broadcast
        // for this package arrives while on this screen
        receiver = new LogoutReceiver(this);
        // The weak reference was just made from this activity, so it is non-null here; the
        // registered check stops a second registration of the same receiver.
        LogoutActivity activity = receiver.activityRef.get();
        if (activity != null && !receiver.registered) {
            activity.registerReceiver(receiver, receiver.intentFilter);
            receiver.registered = true;
        }

        // The cast requires the configured deviceStore to be a SessionStore, or a
        // ClassCastException is thrown. A missing "loggedIn" key reads as false, so the screen
        // closes.
        SessionStore sessionStore = (SessionStore) AuthManager.instance.getConfig().deviceStore;
        if (!sessionStore.preferences.getBoolean("loggedIn", false)) {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity;
        // nulling it lets a new instance start fresh.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        LogoutReceiver receiver = this.receiver;
        LogoutActivity activity = receiver.activityRef.get();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag guards the call.
        if (activity != null && receiver.registered) {
            activity.unregisterReceiver(receiver);
            receiver.registered = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();

        SessionStore sessionStore = (SessionStore) AuthManager.instance.getConfig().deviceStore;
        if (!sessionStore.preferences.getBoolean("loggedIn", false)) {
            finish();
        } else if (dialog == null || !dialog.isShowing()) {
            CharSequence appName = getIntent().getCharSequenceExtra("appName");
            // Without an "appName" extra, the application's own label fills the message.
            if (appName == null) {
                appName = getApplicationInfo().loadLabel(getPackageManager());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.user__logout_app_title));
            builder.setMessage(getString(R.string.user__logout_app_message, appName));
            // Back presses and outside touches cannot dismiss the dialog, so the user must choose
            // Logout or Cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.user__logout), new LogoutConfirmListener());
            builder.setNegativeButton(getString(android.R.string.cancel), new CancelLogoutListener(this));
            dialog = builder.show();
        }
    }

    /**
     * <p>Broadcast receiver for the {@code APP_LOGOUT} broadcast of this
     * package. When it receives one, it finishes this Activity with
     * {@code RESULT_OK}.</p>
     */
    public static final class LogoutReceiver extends BroadcastReceiver {

        // Weak reference to the LogoutActivity so that this class
        // can't cause a memory leak.
        public final WeakReference<LogoutActivity> activityRef;
        public final IntentFilter intentFilter;
        public boolean registered;

        public LogoutReceiver(LogoutActivity activity) {
            activityRef = new WeakReference<>(activity);
            // The data scheme and authority together match only intents whose data is "package:"
            // plus this app's package name, so logouts broadcast for other packages are ignored.
            intentFilter = new IntentFilter("jp.co.valvilio.sdtd.user.APP_LOGOUT");
            intentFilter.addDataScheme("package");
            intentFilter.addDataAuthority(activity.getPackageName(), null);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            LogoutActivity activity = activityRef.get();
            if (activity != null) {
                // RESULT_OK tells the caller the logout finished; setResult must come before
                // finish so the result is delivered.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
