/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The logout screen's logout button: the SDK's session ends and the app's logout is announced.
 */
package login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import auth.AuthManager;
import auth.SessionStore;

/** Ends the member's session of the SDK and announces the logout to this app (APP_LOGOUT for its package). */
public final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = ((Dialog) dialog).getContext();
        SessionStore store = (SessionStore) AuthManager.instance.getConfig().deviceStore;
        store.preferences.edit().putBoolean("loggedIn", false).remove("userId").apply();
        Intent logout = new Intent("jp.co.valvilio.sdtd.user.APP_LOGOUT", Uri.parse("package://" + context.getPackageName()));
        logout.setPackage(context.getPackageName());
        context.sendBroadcast(logout);
    }
}
