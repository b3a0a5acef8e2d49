/*
 * Shows and edits two notification settings stored in AppPrefs: a charge-notification switch with
 * a balance-threshold spinner, and a push-receive switch whose change is registered remotely.
 * onCreate restores the SessionHolder model, reads both stored states, turns each off on Android
 * 13 and later when notification permission is denied, and then attaches the switch listeners
 * after setting the initial checked states. setPushPermission shows a non-cancelable progress
 * dialog and calls PushNotificationRegistrar; PermissionResultListener later dismisses it, shows a
 * result dialog and, on failure, puts the switch and the stored status back.
 * requestNotificationPermission records pendingMode, which uncheckPushSwitch reads to pick the
 * switch to turn off.
 */
package jp.belvevio.edyapp.android.view.setting;

import app.charge.AppPrefs;
import app.charge.AppPrefs.Manipulator;
import app.charge.AppPrefs.PrefKey;
import app.charge.ErrorHandler;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import params.ConfirmDialogParams;
import params.DialogParams;
import base.BaseActivity;
import trace.CreateTracer;
import app.dialog2.SerializableDialogDismissListener;
import app.format.NumberFormatter;
import app.model.SessionHolder;
import app.notification.charge.MinimumBalanceSetting;
import app.push.NotificationPermissionDialogs;
import app.push.PushNotificationRegistrar;
import push.notify.NotifyPermission;

import app.settings.ui.ConsumeTouchListener;
import app.settings.ui.DismissDialogNegativeListener;
import app.settings.ui.DismissDialogPositiveListener;
import app.settings.ui.OtokuSwitchListener;
import ui.PermissionRationaleListener;
import app.settings.ui.PermissionRequestCancelListener;
import app.settings.ui.PermissionRequestPositiveListener;
import app.settings.ui.ReminderDialogListener;
import app.settings.ui.ReminderPromptListener;
import app.settings.ui.SorosoroSwitchListener;
import app.settings.ui.ThresholdSpinnerSetup;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationSetting extends BaseActivity {
    /**
     * Describes this class's onCreate and is passed to CreateTracer at the start of every
     * onCreate.
     */
    public static final Invocation.InvocationTarget joinPoint;
    /**
     * Assigned in onCreate from NotificationPermissionDialogs, with ReminderDialogListener and
     * ReminderPromptListener as their result handlers.
     */
    public ActivityResultLauncher chargeLauncher;
    public ActivityResultLauncher notificationLauncher;
    /**
     * Set by requestNotificationPermission; uncheckPushSwitch unchecks the charge switch for
     * SOROSORO and the push switch for any other value, including null.
     */
    public ChargeNotificationMode pendingMode;
    public boolean settingChanged;
    /**
     * Kept so PermissionResultListener can detach and reattach it around a programmatic change of
     * the push switch.
     */
    public OtokuSwitchListener pushSwitchListener;
    /**
     * Comes from the intent or from saved state in onCreate; its payload token label is sent when
     * registering push permission.
     */
    public SessionHolder model;

    /**
     * Re-enables the push switch when the result dialog closes; it takes the activity as an
     * argument and holds no reference to any instance.
     */
    public static class DialogDismissListener implements SerializableDialogDismissListener {
        @Override
        public final void onDismiss(FragmentActivity activity, DialogInterface dialogInterface) {
            activity.findViewById(R.id.zCompoundButtonNotificationPushReceive).setEnabled(true);
        }
    }

    /**
     * Holds the activity through a WeakReference, so a late registration result does nothing once
     * the activity has been collected or is finishing.
     */
    public static final class PermissionResultListener implements PushNotificationRegistrar.RegistrationCallback {
        public final NotifyPermission newState;
        public final WeakReference<NotificationSetting> settingRef;

        public PermissionResultListener(NotificationSetting setting, NotifyPermission newState) {
            this.settingRef = new WeakReference<>(setting);
            this.newState = newState;
        }

        @Override
        public final void onResult(boolean success) {
            NotificationSetting setting = this.settingRef.get();
            if (setting != null && !setting.isFinishing()) {
                String message;
                Context app = setting.getApplicationContext();
                // Closes the progress dialog opened by setPushPermission before the result dialog
                // is shown.
                ProgressDialogFragment.dismissIfShowing(setting);
                if (success) {
                    switch (this.newState) {
                        case PERMIT:
                            message = setting.getString(R.string.abt_message_data_cleared);
                            break;
                        default:
                            message = setting.getString(R.string.abt_message_data_copying_whole);
                            break;
                    }
                } else {
                    NotifyPermission prefValue;
                    boolean checked;
                    // Revert the switch and the stored status to the previous state.
                    switch (this.newState) {
                        case PERMIT:
                            prefValue = NotifyPermission.DENY;
                            checked = false;
                            break;
                        default:
                            prefValue = NotifyPermission.PERMIT;
                            checked = true;
                            break;
                    }
                    message = setting.getString(R.string.app_status_push_register_failed);
                    CompoundButton button = (CompoundButton) setting.findViewById(R.id.zCompoundButtonNotificationPushReceive);
                    OtokuSwitchListener pushSwitchListener = setting.pushSwitchListener;
                    // The listener is removed around setChecked, so reverting the switch does not
                    // reach OtokuSwitchListener.
                    button.setOnCheckedChangeListener(null);
                    button.setChecked(checked);
                    button.setOnCheckedChangeListener(pushSwitchListener);
                    AppPrefs prefs = AppPrefs.getInstance(app);
                    // The stored status is reverted to match the switch: DENY after a failed
                    // PERMIT, PERMIT after a failed DENY.
                    PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().set(prefValue, prefs);
                }
                DialogParams params = new DialogParams();
                params.message = message;
                params.positiveLabel = app.getString(R.string.app_dialog_button_ok);
                params.dismissListener = new DialogDismissListener();
                StandardAlertDialogFragment.showDialog(setting, params);
            }
        }
    }

    /**
     * Marks which switch a pending notification-permission request belongs to.
     */
    public enum ChargeNotificationMode {
        SOROSORO,
        OTOKU
    }

    /**
     * Shows each threshold amount in the spinner: a value of 0 or less shows the not-set string,
     * and any other value is formatted, so 0 shows not set and 1000 goes through NumberFormatter.
     */
    public static final class ThresholdAdapter extends ArrayAdapter<Integer> {
        public ThresholdAdapter(Context context, int resource, List<Integer> objects) {
            super(context, resource, objects);
        }

        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView upper = (TextView) super.getDropDownView(position, convertView, parent);
            upper.setTextColor(-16777216);
            Integer item = getItem(position);
            if (item.intValue() <= 0) {
                upper.setText(R.string.app_not_set);
            } else {
                upper.setText(NumberFormatter.formatNumber(item.intValue()));
            }
            return upper;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView upper = (TextView) super.getView(position, convertView, parent);
            Integer item = getItem(position);
            if (item.intValue() <= 0) {
                upper.setText(R.string.app_not_set);
            } else {
                upper.setText(NumberFormatter.formatNumber(item.intValue()));
            }
            return upper;
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(NotificationSetting.class, "NotificationSetting.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.setting.NotificationSetting", "android.os.Bundle", "savedInstanceState", "void"));
    }

    /**
     * Marks the settings as changed and turns off the switch named by pendingMode; for SOROSORO it
     * also shows the threshold container again (0 is View.VISIBLE) and returns.
     */
    public static void uncheckPushSwitch(NotificationSetting setting) {
        setting.settingChanged = true;
        if (setting.pendingMode == ChargeNotificationMode.SOROSORO) {
            ((CompoundButton) setting.findViewById(R.id.zCompoundButtonSorosoroNotificationChargeExecute)).setChecked(false);
            setting.findViewById(R.id.zLinearLayoutImominashiRecharge).setVisibility(0);
            return;
        }
        ((CompoundButton) setting.findViewById(R.id.zCompoundButtonNotificationPushReceive)).setChecked(false);
    }

    /**
     * A checked switch maps to PERMIT and an unchecked one to DENY, and that state is sent to the
     * registrar together with the session token's label.
     */
    public final void setPushPermission(boolean checked) {
        NotifyPermission newState;
        if (checked) {
            newState = NotifyPermission.PERMIT;
        } else {
            newState = NotifyPermission.DENY;
        }
        PermissionResultListener listener = new PermissionResultListener(this, newState);
        ConfirmDialogParams params = new ConfirmDialogParams();
        ErrorHandler.setBlockingProgress(params, getApplicationContext());
        // The progress dialog cannot be cancelled, so it stays until PermissionResultListener
        // dismisses it.
        params.cancelable = false;
        ProgressDialogFragment.show(this, params);
        PushNotificationRegistrar.registerPushNotification(this, this.model.payload.token.getLabel(), listener, newState);
    }

    /**
     * When enabled, the spinner's selected amount is stored as the threshold and the threshold
     * container is hidden (8 is View.GONE); when disabled, the container is shown (0). In both
     * cases the execute flag is stored before MinimumBalanceSetting is updated.
     */
    public final void applyChargeNotification(boolean enabled) {
        AppPrefs prefs = AppPrefs.getInstance(getApplicationContext());
        View container = findViewById(R.id.zLinearLayoutImominashiRecharge);
        Manipulator execute = PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator();
        int i;
        if (enabled) {
            // The selected item is an Integer because the spinner is filled by ThresholdAdapter in
            // onCreate.
            int value = (Integer) ((Spinner) findViewById(R.id.zSpinnerImominashiChargeAC)).getSelectedItem();
            PrefKey.CHARGE_NOTIFICATION_THRESHOLD.getManipulator().set(value, prefs);
            PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(prefs);
            execute.get(prefs);
            PrefKey.NEXT_ALARM_AC.getManipulator().get(prefs);
            PrefKey.NEXT_ALARM_SC.getManipulator().get(prefs);
            getString(R.string.msg_com_set_auto_charge_disable_when_notification_enable);
            i = 8;
        } else {
            i = 0;
        }
        execute.set(enabled, prefs);
        MinimumBalanceSetting.updateMinimumBalanceSetting(getApplicationContext());
        container.setVisibility(i);
    }

    /**
     * Records the target mode, then shows one of two dialogs: a rationale dialog when the system
     * says a rationale should be shown, otherwise a dialog whose positive button is labelled with
     * the settings string.
     */
    public final void requestNotificationPermission(ChargeNotificationMode targetMode) {
        this.pendingMode = targetMode;
        if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
            DialogParams params = new DialogParams();
            params.title = getString(R.string.app_permission_dialog_title);
            params.message = getString(R.string.app_permission_dialog_message);
            params.positiveLabel = getString(R.string.app_permission_dialog_positive);
            params.positiveListener = new PermissionRationaleListener();
            params.negativeLabel = getString(R.string.app_permission_dialog_negative);
            params.negativeListener = new DismissDialogPositiveListener();
            params.cancelListener = new PermissionRequestCancelListener();
            StandardAlertDialogFragment.showDialog(this, params);
            return;
        }
        DialogParams params = new DialogParams();
        params.title = getString(R.string.app_permission_dialog_title);
        params.message = getString(R.string.app_permission_rationale_message);
        params.positiveLabel = getString(R.string.app_status_settings);
        params.positiveListener = new PermissionRequestPositiveListener();
        params.cancelListener = new DismissDialogNegativeListener();
        StandardAlertDialogFragment.showDialog(this, params);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing runs before super.onCreate, so it sees every creation, including a restore from
        // saved state.
        CreateTracer.trace(SignatureFactory.createInvocationWithArg(joinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_notification_setting);
        // A fresh start takes the payload from the TRANSITION_PARAMETER extra; a restore reads the
        // model saved by onSaveInstanceState under SAVED_KEY_MODEL.
        if (savedInstanceState == null) {
            this.model = new SessionHolder();
            this.model.payload = (SessionHolder.Payload) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        } else {
            this.model = (SessionHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }
        Context app = getApplicationContext();
        AppPrefs prefs = AppPrefs.getInstance(app);

        View imominashiRoot = findViewById(R.id.zLinearLayoutImominashiRecharge);
        // ConsumeTouchListener is attached to the threshold container's root view.
        imominashiRoot.setOnTouchListener(new ConsumeTouchListener());

        CompoundButton buttonSorosoro = (CompoundButton) findViewById(R.id.zCompoundButtonSorosoroNotificationChargeExecute);
        boolean sorosoroEnabled = ((Boolean) PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().get(prefs)).booleanValue();

        // On Android 13 and later, switch the setting off while notifications are not permitted.
        if (Build.VERSION.SDK_INT >= 33 && sorosoroEnabled && NotificationPermissionDialogs.isNotificationPermissionDenied(this)) {
            // Writes the false flag and updates the minimum-balance setting, so the stored state
            // matches the unchecked switch.
            applyChargeNotification(false);
            sorosoroEnabled = false;
        }

        buttonSorosoro.setChecked(sorosoroEnabled);
        // The container is visible only while charge notification is off, matching the visibility
        // that applyChargeNotification sets.
        imominashiRoot.setVisibility(sorosoroEnabled ? View.GONE : View.VISIBLE);
        // The listener is attached after setChecked, so the initial state set above does not fire
        // it.
        buttonSorosoro.setOnCheckedChangeListener(
                new SorosoroSwitchListener(this)
        );

        chargeLauncher = NotificationPermissionDialogs.registerRationaleLauncher(this,
                new ReminderDialogListener(this));
        notificationLauncher = NotificationPermissionDialogs.registerPermissionLauncher(this,
                new ReminderPromptListener(this));

        CompoundButton buttonPush = (CompoundButton) findViewById(R.id.zCompoundButtonNotificationPushReceive);

        boolean pushEnabled = PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().get(prefs) == NotifyPermission.PERMIT;

        if (Build.VERSION.SDK_INT >= 33 && pushEnabled && NotificationPermissionDialogs.isNotificationPermissionDenied(this)) {
            // This starts a DENY registration with its progress dialog while the screen is still
            // being created.
            setPushPermission(false);
            pushEnabled = false;
        }

        buttonPush.setChecked(pushEnabled);
        pushSwitchListener = new OtokuSwitchListener(this);
        // Attached after setChecked for the same reason as the charge switch; the field keeps it
        // for PermissionResultListener.
        buttonPush.setOnCheckedChangeListener(pushSwitchListener);

        Spinner spinner = (Spinner) findViewById(R.id.zSpinnerImominashiChargeAC);

        List<Integer> thresholdItems = new ArrayList<>();
        // Fourteen amounts: 0 for not set, 1000 to 10000 in steps of 1000, then 15000 to 25000 in
        // steps of 5000.
        Collections.addAll(thresholdItems, new Integer[]{0, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 15000, 20000, 25000});

        ArrayAdapter<Integer> adapter = new ThresholdAdapter(app, R.layout.z_shared_simple_spinner_list_item, thresholdItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        int savedThreshold = (Integer) PrefKey.CHARGE_NOTIFICATION_THRESHOLD.getManipulator().get(prefs);
        Adapter spinnerAdapter = spinner.getAdapter();
        int itemCount = spinnerAdapter.getCount();

        // The first item equal to the stored threshold is selected; if none matches, the selection
        // is left as it is.
        for (int index = 0; index < itemCount; index++) {
            if (((Integer) spinnerAdapter.getItem(index)).intValue() == savedThreshold) {
                spinner.setSelection(index);
                break;
            }
        }

        // Posted to the spinner's queue, so it runs on the UI thread after onCreate has returned
        // and after the selection above.
        spinner.post(new ThresholdSpinnerSetup(this, spinner, prefs));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back when savedInstanceState is not null.
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }
}
