/*
 * Helpers for a fallback notification path: one builds a notification channel under a fixed ID
 * with default importance, the other registers a broadcast receiver on a TokenRequestService.
 */
package app.auth.request;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import r10.one.auth.TokenRequestService;

public final class FallbackNotifications {
    private static final String FCM_FALLBACK_NOTIFICATION_CHANNEL_ID =
            "fcm_fallback_notification_channel";
    /**
     * Every channel built here shares one ID, so only the visible name differs between calls;
     * NotificationChannel needs API 26.
     */
    public static NotificationChannel createFallbackChannel(String channelName) {
        return new NotificationChannel(
                FCM_FALLBACK_NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }
    
    public static void registerFallbackReceiver(TokenRequestService tokenRequestService, BroadcastReceiver  broadcastReceiver, IntentFilter  intentFilter) {
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        tokenRequestService.registerReceiver(
                broadcastReceiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
                                            );
    }
}
