/*
 * Builds and shows the push-notification permission dialog on TopPage and wires its buttons to
 * push registration. showPermissionDialog picks a dialog variant. The plain variant's OK button
 * runs registerAfterPermission, which shows a blocking progress dialog and registers with PERMIT
 * through PushNotificationRegistrar. RegistrationResultCallback then replaces the progress dialog
 * with a success or failure alert. Every variant gets the shared "don't show again" checkbox and
 * "don't allow" button from setupDialogButtons. The two launcher helpers adapt activity results to
 * the listener interfaces.
 */
package app.push;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.charge.AppPrefs;
import app.charge.ErrorHandler;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogToggleListener;
import params.ConfirmDialogParams;
import params.DialogParams;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.view.top.TopPage;

import push.notify.NotifyPermission;

public final class NotificationPermissionDialogs {
    /**
     * Receives the Boolean result of a RequestPermission launch through PermissionRequestCallback:
     * onGranted for true, onDenied for false.
     */
    public interface RationaleListener {
        void onGranted();
        void onDenied();
    }
    /**
     * Receives the outcome after returning from an activity started through
     * registerPermissionLauncher; PermissionResultCallback decides it by rechecking the
     * permission, not by the result code.
     */
    public interface PermissionResultListener {
        void onGranted();
        void onDenied();
    }

    /**
     * Holds the activity only weakly, because the registration result arrives after asynchronous
     * network work, possibly after the activity is gone.
     */
    public static final class RegistrationResultCallback implements PushNotificationRegistrar.RegistrationCallback {
        public final WeakReference<FragmentActivity> activityRef;
        public RegistrationResultCallback(FragmentActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        final public void onResult(boolean result) {
            FragmentActivity activity = activityRef.get();
            // A collected or finishing activity gets no dialog, and the result is simply dropped.
            if(activity == null || activity.isFinishing()) {
                return;
            }
            // Closes the progress dialog opened by registerAfterPermission before the outcome
            // alert is shown.
            ProgressDialogFragment.dismissIfShowing(activity);
            if (result) {
                DialogParams params = new DialogParams();
                params.title = activity.getString(R.string.app_qr_confirm_notify_push_success_title);
                params.positiveLabel = activity.getString(R.string.common_dialog_close);
                StandardAlertDialogFragment.showDialog(activity,params);
            } else {
                // On failure the stored receive status becomes ASSUMED_PERMIT, overwriting the
                // status that registerPushNotification stored before sending.
                AppPrefs prefs = AppPrefs.getInstance(activity);
                AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS
                    .getManipulator()
                    .set(NotifyPermission.ASSUMED_PERMIT, prefs);

                DialogParams params = new DialogParams();
                params.title = activity.getString(R.string.app_qr_confirm_notify_push_failed_title);
                params.positiveLabel = activity.getString(R.string.common_dialog_close);
                StandardAlertDialogFragment.showDialog(activity, params);
            }
        }
    }

    /**
     * The OK listener captures only edyNo. It has no enclosing instance and does not use the outer
     * TopPage, so the serializable listener carries no activity.
     */
    public static DialogParams createPermissionDialog(
        final TopPage activity,
        final String edyNo
    ) {
        DialogParams params = new DialogParams();
        params.title = activity.getString(R.string.notification_permission_dialog_v33_title);
        params.positiveLabel = activity.getString(R.string.confirm_dialog_ok_text);
        params.positiveListener = new SerializableDialogButtonClickListener() {
            @Override
            public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
                // Uses the activity passed at click time, which shadows the outer TopPage
                // parameter.
                registerAfterPermission(activity, edyNo);
            }
        };
        setupDialogButtons(params, activity);
        return params;
    }

    /**
     * Mutates params in place. Every dialog variant built in this class calls it, so all variants
     * share the same opt-out checkbox and deny behaviour.
     */
    public static void setupDialogButtons(DialogParams params, TopPage activity) {
        params.checkboxLabel = activity.getString(R.string.confirm_dialog_dont_show_again);
        params.checkListener = new SerializableDialogToggleListener() {
            @Override
            public void onToggle(
                FragmentActivity activity,
                boolean isChecked
            ) {
                // Checked means "don't show again", so the stored flag is the inverse. For
                // example, ticking the box writes false and unticking it writes true.
                AppPrefs prefs = AppPrefs.getInstance(activity);
                AppPrefs.PrefKey.IS_NEED_SHOW_PUSH_NOTICE_LEAD_DIALOG_AGAIN
                    .getManipulator()
                    .set(!isChecked, prefs);
            }
        };
        params.negativeLabel = activity.getString(R.string.confirm_dialog_dont_allow);
        params.negativeListener = new SerializableDialogButtonClickListener() {
            @Override
            public void onButtonClick(
                FragmentActivity activity,
                DialogInterface dialog,
                int which
            ) {
                AppPrefs prefs = AppPrefs.getInstance(activity);
                // The flag is read at click time, so it reflects whatever the checkbox toggle in
                // this same dialog last wrote.
                boolean isNeedShowLeadDialogAgain = (Boolean) AppPrefs.PrefKey.IS_NEED_SHOW_PUSH_NOTICE_LEAD_DIALOG_AGAIN
                    .getManipulator()
                    .get(prefs);
                // DENY is registered only when the user also opted out. A plain "don't allow"
                // registers nothing. The call passes a null EdyNo and a null callback, which
                // registerPushNotification replaces with NoOpRegistrationCallback.
                if (!isNeedShowLeadDialogAgain) {
                    PushNotificationRegistrar.registerPushNotification(activity, null, null, NotifyPermission.DENY);
                }
            }
        };
        params.withCheckbox = true;
    }

    /**
     * Returns whether the notification permission is required by the OS but not granted.
     */
    public static boolean isNotificationPermissionDenied(Activity activity) {
        Context context = activity.getApplicationContext();
        // Expands to: denied exactly when the SDK is at least M and POST_NOTIFICATIONS is not
        // granted. Below M the result is always false.
        boolean isDenied = !(!EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.M)
            || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED);
        return isDenied;
    }

    public static void registerAfterPermission(final FragmentActivity activity, final String edyNo) {
        // The progress dialog is blocking and non-cancelable, so the user waits until
        // RegistrationResultCallback dismisses it.
        ConfirmDialogParams params = new ConfirmDialogParams();
        ErrorHandler.setBlockingProgress(params, activity);
        params.cancelable = false;
        ProgressDialogFragment.show(activity, params);
        PushNotificationRegistrar.registerPushNotification(
            activity,
            edyNo,
            new RegistrationResultCallback(activity),
            NotifyPermission.PERMIT
        );
    }

    public static void showPermissionDialog(TopPage activity, String edyNo) {
        DialogParams params;
        // Below API 33 the plain dialog is used directly, as it is on 33+ when the permission is
        // not denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (isNotificationPermissionDenied(activity)) {
                // Both branches set the same title, label and shared buttons and differ only in
                // the positive listener. NotificationRationaleDialogListener is used when the OS
                // asks for a rationale; otherwise NotificationPermissionDialogListener launches
                // the permission request.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    params = new DialogParams();
                    params.title = activity.getString(R.string.notification_permission_dialog_v33_needed_title);
                    params.positiveLabel = activity.getString(R.string.common_dialog_settings);
                    params.positiveListener = new NotificationRationaleDialogListener();
                    setupDialogButtons(params, activity);
                } else {
                    params = new DialogParams();
                    params.title = activity.getString(R.string.notification_permission_dialog_v33_needed_title);
                    params.positiveLabel = activity.getString(R.string.common_dialog_settings);
                    params.positiveListener = new NotificationPermissionDialogListener();
                    setupDialogButtons(params, activity);
                }
            } else {
                params = createPermissionDialog(activity, edyNo);
            }
        } else {
            params = createPermissionDialog(activity, edyNo);
        }
        StandardAlertDialogFragment.showDialog(activity, params);
    }

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so this
     * belongs in activity setup. Its callback rechecks the permission rather than reading the
     * ActivityResult.
     */
    public static ActivityResultLauncher<android.content.Intent> registerPermissionLauncher(
        final FragmentActivity activity,
        final PermissionResultListener listener
    ) {
        return activity.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new PermissionResultCallback(activity,listener)
        );
    }

    /**
     * The RequestPermission contract yields a Boolean "granted", which PermissionRequestCallback
     * routes to the RationaleListener. Like the other helper, it must be registered before the
     * activity starts.
     */
    public static ActivityResultLauncher<String> registerRationaleLauncher(
        final FragmentActivity activity,
        final RationaleListener listener
    ) {
        return activity.registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new PermissionRequestCallback(listener)
        );
    }
}
