package app.charge;

import app.analytics.params.Analytics;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Map;

import jp.belvevio.edyapp.R;
import params.DialogParams;

/**
 * The app's shared helpers as callers reach them ({@code AppUtils.isEmpty(...)} etc.).
 *
 * String handling (null-safe compare, hex, number grouping, masking, the request User-Agent) is
 * the first-commit {@link DesignUtils}; version comparison is {@link AppVersions}. This class
 * gives them the names callers use and adds the click-interval, connectivity, keyboard, toast
 * and screen-tracking helpers.
 */
public final class AppUtils {

    /** Taps closer together than this (ms) count as one (the interval ViewHelpers.hasElapsed uses). */
    public static final long CLICK_INTERVAL_MS = 500L;

    /** Grouped number format for amounts and counts ("1,000"). */
    public static final NumberFormat numberFormat = DesignUtils.numberFormat;

    private AppUtils() {
    }

    /** @return true for null or "" (whitespace is not empty) */
    public static boolean isEmpty(final CharSequence data) {
        return data == null || data.length() == 0;
    }

    /** @return true when both are null or both are equal */
    public static boolean equalsNullSafe(final Object value, final Object target) {
        if (value instanceof String || target instanceof String) {
            return DesignUtils.equalsNullSafe(value == null ? null : value.toString(),
                    target == null ? null : target.toString());
        }
        return value == null ? target == null : value.equals(target);
    }

    /** @return the bytes as upper-case hex, two digits each ("0AFF") */
    public static String toHex(final byte[] data) {
        return DesignUtils.toHex(data);
    }

    /** @return the number in groups of four separated by spaces ("1234 5678 9012 3456") */
    public static String formatWithSpaces(final String numString) {
        return DesignUtils.formatWithSpaces(numString);
    }

    /** @return the card-digits label text followed by data */
    public static String prefixWithResString(final Context ctx, final String data) {
        return DesignUtils.prefixWithResString(ctx, data);
    }

    /** @return the first four characters followed by sixteen '*' ("" for null) */
    public static String maskTail(final String target) {
        return DesignUtils.maskTail(target);
    }

    /**
     * The User-Agent the app sends to its servers.
     *
     * @param nfc true for the NFC (card reader) variant
     */
    public static String userAgent(final Context ctx, final boolean nfc) {
        return DesignUtils.userAgent(ctx, nfc);
    }

    /**
     * Whether a feature that starts at version {@code startVersion} is available in version
     * {@code currentVersion}: true when current is the same or newer.
     */
    public static boolean matchesVersion(final String currentVersion, final String startVersion) {
        if (isEmpty(currentVersion) || isEmpty(startVersion)) {
            return false;
        }
        final AppVersions.VersionComparison result =
                AppVersions.compareVersions(currentVersion, startVersion);
        return result == AppVersions.VersionComparison.ALLMATCH
                || result == AppVersions.VersionComparison.NEWER_VERSION1;
    }

    /**
     * Whether enough time has passed since the last accepted tap (strictly more than
     * {@link #CLICK_INTERVAL_MS}; a last tap time in the future gives false).
     */
    public static boolean isClickAllowed(final long lastClickTime) {
        return System.currentTimeMillis() - lastClickTime > CLICK_INTERVAL_MS;
    }

    /** Same check as {@link #isClickAllowed(long)}. */
    public static boolean isClickIntervalElapsed(final long lastClickTime) {
        return isClickAllowed(lastClickTime);
    }

    /** Same check as {@link #isClickAllowed(long)}. */
    public static boolean isTimeElapsed(final long lastClickTime) {
        return isClickAllowed(lastClickTime);
    }

    /** Same check as {@link #isClickAllowed(long)}. */
    public static boolean isExpired(final long lastClickTime) {
        return isClickAllowed(lastClickTime);
    }

    /** @return the URL of the privacy policy page, the argument of the sign-in screens' link text */
    public static String getPrivacyPolicyUrl(final Context context) {
        return context.getString(R.string.privacy_policy_url);
    }

    /** Puts the message into an alert's params with its OK button. */
    public static void applyDialogMessage(final Context context, final DialogParams params, final String message) {
        params.message = message;
        params.positiveLabel = context.getString(R.string.error_dialog_button_ok);
    }

    /** Same as {@link #getPrivacyPolicyUrl(Context)}. */
    public static String getPrivacyLinkArg(final Context context) {
        return getPrivacyPolicyUrl(context);
    }

    /** Same as {@link #getPrivacyPolicyUrl(Context)}. */
    public static String getPrivacyLinkLocale(final Context context) {
        return getPrivacyPolicyUrl(context);
    }

    /** @return the application's label */
    public static String getAppName(final Context context) {
        final ApplicationInfo info = context.getApplicationInfo();
        final CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? context.getPackageName() : label.toString();
    }

    /** @return whether a network connection is up */
    @SuppressWarnings("deprecation")
    public static boolean isOnline(final Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows a short toast. */
    public static void showToast(final Context context, final CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Links the card (edyNo, idm) to the member who signs in with memberId and password, then asks
     * for the card's online account; the callback gets the account with the link's auth token, or the
     * refusal.
     */
    public static void requestEdyOnlineShow(final androidx.fragment.app.FragmentActivity activity, final String edyNo,
            final String idm, final String memberId, final String password,
            final jp.belvevio.edyapp.android.task.edyonline.EdyOnlineShowCallback callback) {
        id.LinkageFlow.prepare(activity);
        fc.PasswordChargeApi.link(activity.getApplicationContext(), new id.LinkageFlow.ActionCallback(activity,
                new id.LinkageFlow.Listener() {
                    @Override
                    public void onAuthSuccess(androidx.fragment.app.FragmentActivity current,
                            jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean bean,
                            String token) {
                        callback.onSuccess(current, bean, token);
                    }

                    @Override
                    public void onAuthFailure(androidx.fragment.app.FragmentActivity current,
                            jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse bean) {
                        callback.onError(current, bean);
                    }
                }), edyNo, idm, memberId, password);
    }

    /** The address of the member service's personal-information page (the privacy link's target). */
    public static String getUfsPath(final Context context) {
        return context.getString(R.string.members_ufs_privacy_url);
    }

    /** Whether the member sign-in service has its application context (its start-up has run). */
    public static boolean isServiceReady(final Context context) {
        return app.auth.request.DefaultAuthHolder.defaultInstance.getContext() != null;
    }

    /** Gives the member sign-in service the application context. */
    public static void prepareService(final Context context) {
        app.auth.request.DefaultAuthHolder.defaultInstance.setContext(context.getApplicationContext());
    }

    /** Runs the sign-in service's start-up (its androidx.startup initializer), once for the process. */
    public static void startService(final Context context) {
        androidx.startup.AppInitializer.getInstance(context).initializeComponent(r10.one.auth.ServiceCacheInitializer.class);
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideSoftInput(final Activity activity) {
        if (activity == null) {
            return;
        }
        final View focus = activity.getCurrentFocus();
        final InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Records a page view, or an action on the page when one is given, through {@link Analytics}. */
    public static void trackPage(final String pageName, final String actionName,
                                 final Map<String, ?> params) {
        if (actionName == null) {
            Analytics.trackPage(params, pageName, null);
        } else {
            Analytics.logEvent(pageName, params, null, actionName);
        }
    }

    /** Records an event on a page, as {@link #trackPage(String, String, Map)}. */
    public static void sendTrackEvent(final String pageName, final String actionName,
                                      final Map<String, ?> params) {
        trackPage(pageName, actionName, params);
    }

    /** Records a screen and the action taken on it. */
    public static void sendScreenEvent(final String pageName, final String actionName) {
        trackPage(pageName, actionName, null);
    }

    /** Records a screen and the action taken on it. */
    public static void trackScreen(final String pageName, final String actionName) {
        trackPage(pageName, actionName, null);
    }

    /** Auth-type value stored when charges are confirmed with the device's own lock. */
    public static final String DEVICE_AUTH_TYPE = "device";

    private static AppPrefs prefs(final Context context) {
        return AppPrefs.getInstance(context);
    }

    /** @return the stored auto-charge threshold: auto charge runs when the balance falls below it */
    public static int getAutoChargeThreshold(final Context context) {
        final Integer value = AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().get(prefs(context));
        return value == null ? 0 : value;
    }

    /** @return the stored amount charged by one auto charge */
    public static int getAutoChargeAmount(final Context context) {
        final Integer value = AppPrefs.PrefKey.AC_AMOUNT.getManipulator().get(prefs(context));
        return value == null ? 0 : value;
    }

    /** @return the stored daily upper limit of auto charges */
    public static int getAutoChargeLimit(final Context context) {
        final Integer value = AppPrefs.PrefKey.AC_DAILY_LIMIT.getManipulator().get(prefs(context));
        return value == null ? 0 : value;
    }

    /** The auto-charge condition sent with a setting request: the stored daily limit. */
    public static int getAutoChargeCondition(final Context context) {
        return getAutoChargeLimit(context);
    }

    /** @return whether auto charge is on, so a new charge method must be set for it as well */
    public static boolean needsAutoChargeSet(final Context context) {
        final Boolean value = AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(prefs(context));
        return value != null && value;
    }

    /** Same as {@link #needsAutoChargeSet(Context)}. */
    public static boolean needsAutoChargeSetting(final Context context) {
        return needsAutoChargeSet(context);
    }

    /** Stores whether auto charge is registered (on). */
    public static void setAutoChargeRegistered(final Context context, final boolean registered) {
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(registered, prefs(context));
    }

    /** Stores whether auto charge is held back (suspended) until a pending request completes. */
    public static void setAutoChargePending(final Context context, final boolean pending) {
        AppPrefs.PrefKey.AC_SUSPEND_FLAG.getManipulator().set(pending, prefs(context));
    }

    /** @return whether a charge method is stored for this phone */
    public static boolean isCardRegistered(final Context context) {
        final String type = AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().get(prefs(context));
        return !isEmpty(type);
    }

    /** @return whether charges are set to be confirmed with the device's lock */
    public static boolean isDeviceAuthEnabled(final Context context) {
        final String type = AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getManipulator().get(prefs(context));
        return DEVICE_AUTH_TYPE.equals(type);
    }

    /** Stores the charge auth type ("device" to use the device's lock, "" for none). */
    public static void setDeviceAuthType(final Context context, final String type) {
        AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getManipulator().set(type, prefs(context));
    }

    /** @return whether the device has a screen lock (PIN, pattern, password or biometrics) set up */
    public static boolean isDeviceAuthSet(final Context context) {
        final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return km.isDeviceSecure();
        }
        return km.isKeyguardSecure();
    }

    /** Whether the charge information names the member of a member card (its member ID). */
    public static boolean hasUucCard(
            final jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean.UucCardChargeInfo info) {
        return info != null && !isEmpty(info.getRakutenId());
    }

    /** Whether the charge information holds the service's credit card (its number). */
    public static boolean hasCreditCard(
            final jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean.CreditCardChargeInfo info) {
        return info != null && !isEmpty(info.getCreditCardNumber());
    }

    /** The bank account registered first (the one charged from), or null. */
    public static payment.model.AccountInfo getFirstBankAccount(
            final jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean.BankChargeInfo info) {
        return info == null || info.getBankInfoList() == null || info.getBankInfoList().isEmpty()
                ? null : info.getBankInfoList().get(0);
    }

    /** Whether the bank account is one (its payment way). */
    public static boolean hasBankAccount(final payment.model.AccountInfo account) {
        return account != null && !isEmpty(account.getPaymentWayId());
    }

    /** The bank accounts of the charge information (an empty list for none). */
    public static java.util.ArrayList<payment.model.AccountInfo> toBankAccountList(
            final java.util.ArrayList<payment.model.AccountInfo> accounts) {
        return accounts == null ? new java.util.ArrayList<payment.model.AccountInfo>() : accounts;
    }

    /** @return the device's model name, sent to the server with a charge setting */
    public static String getModelCode(final Context context) {
        return Build.MODEL;
    }
}
