/*
 * Stand-in for part of the point-card SDK behind jp.co.valvilio.sdtd.pointcard.sdk (not served by any registry):
 * only the members the SDK's screens in the build call. The SDK's state is kept under the package of the app that holds it.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the point-card SDK keeps its state: the app's preferences, keys "<package>.rpc.*". */
public final class SdkState {
    private SdkState() {
    }

    /** The package whose preferences hold the SDK's state: the app that holds the SDK. */
    public static String getOwningPackage(Context context) {
        return context.getPackageName();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static String key(Context context, String name) {
        return getOwningPackage(context) + ".rpc." + name;
    }

    /** The member accepted the terms (WebViewActivity's TermsAcceptedReceiver keeps it when the SMS check ends). */
    public static boolean isActivated(Context context) {
        return prefs(context).getBoolean(key(context, "terms_conditions"), false);
    }

    /** The member opted in to the mail magazine on the terms page and the service has not been told yet. */
    public static boolean isMailMagazinePending(Context context) {
        return prefs(context).getBoolean(key(context, "mail_magazine"), false);
    }

    public static void setMailMagazinePending(Context context, boolean pending) {
        prefs(context).edit().putBoolean(key(context, "mail_magazine"), pending).apply();
    }

    /** 0: no barcode asked yet; 1: the member's card barcode is held; 2: the member holds no point card. */
    public static int getBarcodeStatus(Context context) {
        return prefs(context).getInt(key(context, "barcode_status"), 0);
    }

    public static String getBarcode(Context context) {
        return prefs(context).getString(key(context, "barcode"), null);
    }

    public static int getRank(Context context) {
        return prefs(context).getInt(key(context, "rank"), 1);
    }

    public static boolean arePointsUsable(Context context) {
        return prefs(context).getBoolean(key(context, "points_usable"), true);
    }

    /** Keeps the partner service's answer to the barcode request. */
    public static void storeBarcode(Context context, BarcodeInfo info) {
        prefs(context).edit()
                .putInt(key(context, "barcode_status"), info.status)
                .putString(key(context, "barcode"), info.barcode)
                .putInt(key(context, "rank"), info.rank)
                .putBoolean(key(context, "points_usable"), info.pointsUsable)
                .apply();
    }
}
