/*
 * Returns the manager's notification channel for one fixed hard-coded channel ID, or null when no
 * such channel exists.
 */
package app.charge;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelLookup {
    public static NotificationChannel getChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }
}
