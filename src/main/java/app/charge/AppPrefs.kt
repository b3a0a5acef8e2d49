package app.charge

import android.content.Context

/**
 * The app's settings as most callers reach them: `AppPrefs.getInstance(context)` and
 * `AppPrefs.PrefKey.X.getManipulator().get/set(...)` (or `.manipulator` from Kotlin).
 *
 * Storage, key strings, value types and defaults are those of the first-commit
 * [PreferenceStore]: every [PrefKey] here stands for the [PreferenceStore.PrefKey] of the same
 * name and reads and writes through its manipulator, so special entries (the auto-charge flag
 * clearing the suspend flag, the gift recovery state kept as JSON, the push permission kept as
 * its status) behave the same from either class. A flag never reads back null: a missing or
 * removed entry reads as its declared default.
 */
class AppPrefs private constructor(
    /** The store all keys read and write. */
    @JvmField val store: PreferenceStore
) {

    /**
     * Reads and writes one entry. The read methods return the stored value (or the entry's
     * default) typed as the caller expects it; `read`/`load` and `write`/`save`/`put` are other
     * names callers use for get and set. `T` is contravariant, so the manipulator of any key can
     * be handed to code that writes one value type (e.g. `Manipulator<Int?>`).
     */
    class Manipulator<in T> internal constructor(private val key: PrefKey) {

        private fun target(): PreferenceStore.Manipulator<Any?> =
            PreferenceStore.PrefKey.valueOf(key.name).getManipulator<Any?>()

        /** The stored value, or the entry's default when none is stored. */
        @Suppress("UNCHECKED_CAST")
        operator fun <R> get(prefs: AppPrefs): R = target().get(prefs.store) as R

        fun <R> read(prefs: AppPrefs): R = get(prefs)

        fun <R> load(prefs: AppPrefs): R = get(prefs)

        /** Stores the value; null removes the entry so that it reads back as its default. */
        fun set(value: T, prefs: AppPrefs) {
            target().set(value, prefs.store)
        }

        fun write(value: T, prefs: AppPrefs) = set(value, prefs)

        fun save(value: T, prefs: AppPrefs) = set(value, prefs)

        fun put(value: T, prefs: AppPrefs) = set(value, prefs)
    }

    /** The entries callers use; each is the [PreferenceStore.PrefKey] of the same name. */
    enum class PrefKey {
        AC_AMOUNT,
        AC_DAILY_LIMIT,
        AC_ERROR_MESSAGE,
        AC_ERROR_NO,
        AC_PREPARE_ERROR,
        AC_SUSPEND_FLAG,
        AC_THRESHOLD,
        APPLICATION_UPDATED_FLAG,
        APPLICATION_UPDATED_FROM_PREVIOUS_FLAG,
        APP_RATE_COUNTER_CHARGE,
        APP_RATE_COUNTER_GIFT,
        APP_RATE_COUNTER_SHOW,
        AUTO_CHARGE_FLAG,
        AUTO_RSP_GIFT_RECOVERY_STATUS,
        CASH_POINT_TO_EDY_CHARGE_EXPLAIN_ALREADY_SHOW,
        CHARGE_AMOUNT,
        CHARGE_AUTH_SUBJECT_HASH_OF_BIOMETRICS_ENABLED_ACCOUNT,
        CHARGE_AUTH_TYPE,
        CHARGE_LTV_ALREADY_SEND,
        CHARGE_NOTIFICATION_EXECUTE_FLAG,
        CHARGE_NOTIFICATION_THRESHOLD,
        CHARGE_TYPE,
        CREDIT_AGREE,
        CURRENT_APPLICATION_VERSION,
        EDY_TO_CASH_CHARGE_EXPLAIN_ALREADY_SHOW,
        HANDLED_ANNOUNCEMENT_WEBSITE_LATEST_1,
        HANDLED_CAMPAIGN_WEBSITE_LATEST_1,
        HANDLED_INFO_WEBSITE_LATEST_1,
        INAPP_MESSAGING_ATTRIBUTE_KEY,
        INAPP_MESSAGING_ATTRIBUTE_VALUE,
        INAPP_MESSAGING_EVENT_NAME,
        ISSUE_LTV_ALREADY_SEND,
        IS_ALREADY_SHOW_ROOTED_DIALOG,
        IS_AUTO_RSP_GIFT_TARGET,
        IS_FINISHED_CARD_TUTORIAL,
        IS_FINISHED_OSAIFU_TUTORIAL,
        IS_NEED_SHOW_AFTER_LOGOUT_DIALOG,
        IS_NEED_SHOW_IN_APP_REVIEW,
        IS_NEED_SHOW_LOST_SERVICE_DIALOG,
        IS_NEED_SHOW_MIGRATION_TUTORIAL_DIALOG,
        IS_NEED_SHOW_MY_PAGE_EXPLAIN,
        IS_NEED_SHOW_NFC_TUTORIAL,
        IS_NEED_SHOW_PUSH_NOTICE_LEAD_DIALOG_AGAIN,
        IS_NEED_UPDATE_AFTER_REO_RELEASE,
        IS_NEW_USER,
        IS_OPERATION_USER_LOGIN_LOGOUT,
        IS_REFRESHED_FCM_TOKEN,
        IS_WITHIN_INITIAL_SETTINGS,
        LAST_CHARGE_DATETIME,
        NEXT_ALARM_AC,
        NEXT_ALARM_SC,
        PASSLESS,
        PLAYSERVICE_DIALOG_ALREADY_SHOW,
        PRIVACY_POLICY_REVISION_DATE,
        PUSH_NEGA_RETRY_COUNT,
        PUSH_NEGA_STATE,
        PUSH_NOTIFY_EDYNO,
        PUSH_NOTIFY_FCM_TOKEN,
        PUSH_NOTIFY_RECEIVE_STATUS,
        READ_CAUTION_LAST_DATE,
        RPP_POPUP_DISPLAY,
        RSPLINKAGE_LTV_ALREADY_SEND,
        SINKIN_CHARGE_COMMISSION_FEE_NOTIFICATION_FLAG,
        UNHANDLED_ANNOUNCEMENT_WEBSITE_LATEST_1,
        UNHANDLED_CAMPAIGN_WEBSITE_LATEST_1,
        UNHANDLED_INFO_WEBSITE_LATEST_1,
        UUID,
        WARNING_CHARGE_BEGINNER_LIMIT_REMIND_FLAG,
        WARNING_CHARGE_MAX_AMOUNT_REDUCE_REMIND_FLAG;

        /** This entry's manipulator (Kotlin callers read it as a property). */
        @get:JvmName("manipulatorOf")
        val manipulator: Manipulator<Any?> by lazy { Manipulator<Any?>(this) }

        /** This entry's manipulator. */
        fun getManipulator(): Manipulator<Any?> = manipulator

        /** The entry's value in the app's settings. */
        fun <R> getValue(context: Context?): R = manipulator.get(getInstance(context))

        /** Stores the entry's value in the app's settings (null restores the default). */
        fun setValue(context: Context?, value: Any?) {
            manipulator.set(value, getInstance(context))
        }
    }

    companion object {
        private var instance: AppPrefs? = null

        /**
         * The one instance, over [PreferenceStore]'s one store (opened on the application's
         * preference file by the first call that passes a context). Follows the store: if
         * `PreferenceStore.instance` is replaced or cleared, the next call wraps the new one.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context?): AppPrefs {
            val store = PreferenceStore.instance ?: run {
                requireNotNull(context) { "AppPrefs needs a context on first use" }
                PreferenceStore.getInstance(context.applicationContext ?: context)
            }
            instance?.let { if (it.store === store) return it }
            return AppPrefs(store).also { instance = it }
        }
    }
}
