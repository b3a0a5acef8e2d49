/*
 * Forwards each broadcast it receives to one AdjustReferrerReceiver, but only while
 * AutoChargeSettings reports the app as not updated from a previous version; otherwise the
 * broadcast is dropped.
 */
package jp.belvevio.edyapp.android.common.component.receiver;

import app.charge.AutoChargeSettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class APKInstallReceiver extends BroadcastReceiver {
	
	public final AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!AutoChargeSettings.isApplicationUpdatedFromPrevious(context)) {
			adjustReferrerReceiver.onReceive(context, intent);
		}
	}
}
