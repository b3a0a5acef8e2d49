/*
 * Receives the result of push-notification registration and, only on success, saves the push
 * setting it was given under PUSH_NOTIFY_RECEIVE_STATUS; on failure nothing is written, so the
 * earlier stored value stays.
 */
package app.flow3;

import app.charge.AppPrefs;
import app.push.PushNotificationRegistrar;
import push.notify.NotifyPermission;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public final class PushNotifySettingListener implements PushNotificationRegistrar.RegistrationCallback {
    public final Context context;
    public final NotifyPermission pushSetting;

    public PushNotifySettingListener(FragmentActivity context, NotifyPermission pushSetting) {
        this.pushSetting = pushSetting;
        this.context = context;
    }

    @Override
    public final void onResult(boolean result) {
        if (result) {
            AppPrefs prefs = AppPrefs.getInstance(this.context);
            AppPrefs.PrefKey.PUSH_NOTIFY_RECEIVE_STATUS.getManipulator().set(this.pushSetting, prefs);
        }
    }
}
