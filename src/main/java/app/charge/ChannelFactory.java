/*
 * Builds a notification channel with the given ID and display name at low importance, without
 * registering it.
 */
package app.charge;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelFactory {
    public static NotificationChannel createChannel(String channelId, String name) {
        return new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
    }
}
