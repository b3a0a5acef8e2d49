package app.charge;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.edy.account.CardIdentity;
import edy.transaction.store.EdyInfoDao;
import app.database.AppDatabaseHelper;
import entry.AppEntry;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.android.common.util.StringUtil;

/**
 *
 * Utility class for NFC functionalities.
 */
public final class NfcUtils {

    /**
     * Gets the NFC mode name according to card enabled status.
     *
     * @param cardId The card ID.
     * @return "Android" if card is enabled, "AndNFC" other otherwise.
     */
    public static String getNfcModeName(String cardId) {
        ApplicationShareInfo appInfo = ApplicationShareInfo.getInstance();
        // An unregistered card gives "AndNFC", the same as a registered card that is disabled.
        return appInfo.hasEntry(cardId)
                && appInfo.getEntry(cardId).enabled ? "Android" : "AndNFC";
    }

    /**
     * Check whether the app is enabled.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!!");
        }
        PackageManager packageManager = context.getPackageManager();
        int state;
        try {
            state = packageManager.getApplicationEnabledSetting(packageName);
        } catch (IllegalArgumentException e) {
            // An unknown package is rethrown as IllegalArgumentException, with the original
            // exception attached as the cause.
            throw new IllegalArgumentException("package not found!!", e);
        }
        // DEFAULT counts as enabled alongside ENABLED. Every disabled state returns false.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }

    /**
     * Whether the activity has finished.
     *
     * @return {@code true} if activity has finished.
     */
    public static boolean isActivityGone(Context context) {
        // A null context counts as gone. A context that is not a FragmentActivity never counts as
        // gone.
        if (context == null) {
            return true;
        } else if (context instanceof FragmentActivity) {
            return ((FragmentActivity) context).isFinishing() || ((FragmentActivity) context).isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * Whether the registered card is enabled.
     *
     * @param cardId The card ID.
     * @return {@code true} if the card is enabled.
     * @throws IllegalStateException if the card is not registered.
     */
    public static boolean isCardRegistered(String cardId) {
        ApplicationShareInfo appInfo = ApplicationShareInfo.getInstance();
        // Returns the enabled flag, not just whether the card is present. An unregistered card
        // throws instead of returning false.
        AppEntry entry = appInfo.getEntry(cardId);
        if (entry == null) {
            throw new IllegalStateException(StringUtil.concat(cardId, " is not registered"));
        }
        return entry.enabled;
    }

    /**
     * Checks for any stored card.
     */
    public static boolean hasStoredCards(final Context context) {
        // This uses findByOsaifu with true. CardUtils.hasNoStoredCards uses findAll, so the two
        // are not always opposites.
        final ArrayList<CardIdentity> cards = EdyInfoDao.findByOsaifu(
                AppDatabaseHelper.getInstance(context), true);
        return !cards.isEmpty();
    }

    /**
     * Check whether the app is installed.
     *
     * @throws IllegalArgumentException if context is null.
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!!");
        }
        try {
            // A missing package shows up only as NameNotFoundException. Any other failure
            // propagates.
            context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Whether the FeliCa app package is installed.
     */
    @Deprecated
    public static boolean isFelicaAppInstalled(final Context context) {
        // This checks one fixed package name. Unlike isPackageInstalled, there is no null check on
        // context.
        try {
            final PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.felicanetworks.mfc", 0);
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
