/*
 * Stand-in for part of the point-card SDK (not served by any registry): tells its listener the network's state
 * when registered and on each connectivity change.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.charge.AppUtils;

/** A connectivity receiver for one listener. */
public final class NetworkStateReceiver extends BroadcastReceiver {
    private NetworkStateListener listener;

    @SuppressWarnings("deprecation")
    public void register(Context context, NetworkStateListener listener) {
        this.listener = listener;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        listener.onNetworkStateChanged(AppUtils.isOnline(context));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNetworkStateChanged(AppUtils.isOnline(context));
        }
    }
}
