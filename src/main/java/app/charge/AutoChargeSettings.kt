/*
 * Reads and writes the auto-charge settings kept in AppPrefs: the enabled flag, threshold, charge
 * type, amount, daily limit, error fields and the charge authentication type. The object holds no
 * state of its own. Each method fetches the AppPrefs instance for the given context and goes
 * through a PrefKey manipulator or setValue. saveAutoChargeSettings is the central writer: it
 * stores the main fields and then hands the stored flag to ChargeScheduler, and resetAutoCharge
 * reuses it with every value cleared. The getters unwrap stored values with !!, so a null stored
 * value throws instead of returning a default.
 */
package app.charge

import android.content.Context
import app.net.upload.HttpClient
import autocharge.schedule.ChargeScheduler
import payment.model.ChargeSetting

/** オートチャージの保存項目をAppPrefsとやりとりするヘルパクラス. */
object AutoChargeSettings {

    /**
     * チャージ時の認証方式.
     */
    enum class AuthType(val value: String) {
        /** 生体認証.  */
        BIOMETRICS("biometrics"),
        /** パスワード認証.  */
        PASSWORD("password"),
        /** 指定なしまたは未設定.  */
        NONE("");

        /**
         * DEVICE is not one of the enum values, so getByString("device") yields NONE;
         * ChargeAuthResolver checks for this legacy string before it falls back to getByString.
         */
        companion object {
            /**
             * 以前の生体認証を意味する文字列.
             * 現在はBIOMETRICSを使う.
             */
            const val DEVICE = "device"

            /**
             * 文字列に対応する認証列挙を取得する.
             *
             * @param v 列挙のvalue
             * @return 認証設定の列挙値
             */
            fun getByString(v: String?): AuthType {
                // Linear scan comparing each entry's value. For example, "password" gives
                // PASSWORD, while "device", an unknown string or null matches no entry and gives
                // NONE.
                for (e in values()) {
                    if (e.value == v) {
                        return e
                    }
                }
                return NONE // 該当なし
            }
        }
    }

    /**
     * オートチャージ設定を初期化する.
     *
     * @param context Context
     * @param keepChargePass trueの場合はエラー情報も削除する
     */
    @JvmStatic
    fun resetAutoCharge(
        context: Context?,
        keepChargePass: Boolean
    ) {
        // Clears the main fields: the flag becomes false, and the threshold, charge type, amount
        // and daily limit become null. Because the flag is false, the CREDIT_AGREE branch is
        // skipped, and the scheduler receives the stored flag.
        saveAutoChargeSettings(context, false, null, null, null, null)
        // The error number, error message and prepare-error fields are cleared only when
        // keepChargePass is true; false leaves them as they were.
        if (keepChargePass) {
            val prefs = AppPrefs.getInstance(context)
            AppPrefs.PrefKey.AC_ERROR_NO.getManipulator().set(null, prefs)
            clearAutoChargeError(context)
            AppPrefs.PrefKey.AC_PREPARE_ERROR.setValue(context, null)
        }
    }

    /**
     * オートチャージが有効化を取得する.
     *
     * @param context Context
     * @return 有効化のフラグ
     */
    @JvmStatic
    fun isAutoChargeEnabled(context: Context?): Boolean {
        val prefs = AppPrefs.getInstance(context)
        return AppPrefs.PrefKey.AUTO_CHARGE_FLAG.manipulator[prefs]!!
    }

    /**
     * オートチャージのスレッショルドを取得する.
     *
     * @param context Context
     * @return スレッショルド
     */
    @JvmStatic
    fun getAutoChargeThreshold(context: Context?): Int {
        val prefs = AppPrefs.getInstance(context)
        return AppPrefs.PrefKey.AC_THRESHOLD.manipulator[prefs]!!
    }

    /**
     * オートチャージアプリ更新前フラグを取得する.
     *
     * @param context Context
     */
    @JvmStatic
    fun isApplicationUpdatedFromPrevious(context: Context?): Boolean {
        val prefs = AppPrefs.getInstance(context)
        return AppPrefs.PrefKey.APPLICATION_UPDATED_FROM_PREVIOUS_FLAG.manipulator[prefs]!!
    }

    /**
     * オートチャージアプリ更新フラグを取得する.
     *
     * @param context Context
     */
    @JvmStatic
    fun isApplicationUpdated(context: Context?): Boolean {
        val prefs = AppPrefs.getInstance(context)
        return AppPrefs.PrefKey.APPLICATION_UPDATED_FLAG.manipulator[prefs]!!
    }

    /**
     * オートチャージのエラーメッセージの削除.
     *
     * @param context Context
     */
    @JvmStatic
    fun clearAutoChargeError(context: Context?) {
        val prefs = AppPrefs.getInstance(context)
        AppPrefs.PrefKey.AC_ERROR_MESSAGE.getManipulator().set(null, prefs)
    }

    /**
     * オートチャージ設定を保存する.
     *
     * @param context        [Context]
     * @param enabledFlag    有効化フラグ
     * @param threshold      スレッショルド
     * @param chargeSettings チャージ方法(CHARGE_TYPE)
     */
    @JvmStatic
    fun saveAutoChargeSettings(
        context: Context?, enabledFlag: Boolean?, threshold: Int?, chargeSettings: String?,
        chargeAmount: Int?, chargeDailyLimit: Int?
    ) {
        var prefs = AppPrefs.getInstance(context)
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(enabledFlag, prefs)
        AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().set(threshold, prefs)
        AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().set(chargeSettings, prefs)

        // オートチャージをONにするとき、CHARGE_TYPEが0のときは規約への合意済(CREDIT_AGREE)とする
        if (enabledFlag!! && "0" == chargeSettings) {
            AppPrefs.PrefKey.CREDIT_AGREE.getManipulator().set(true, prefs)
        }
        // The flag is read back from prefs rather than taken from enabledFlag, so the scheduler
        // sees the stored value.
        ChargeScheduler.scheduleIfNeeded(
            context,
            ChargeScheduler.ChargeJob.AUTO_CHARGE,
            AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator()[prefs]!!
        )
        // The suspend flag is cleared on every save, resets included.
        AppPrefs.PrefKey.AC_SUSPEND_FLAG.getManipulator().set(null, prefs)
        // Amount and daily limit are written after scheduling, through a freshly fetched AppPrefs
        // instance.
        prefs = AppPrefs.getInstance(context)
        AppPrefs.PrefKey.AC_AMOUNT.getManipulator().set(chargeAmount, prefs)
        AppPrefs.PrefKey.AC_DAILY_LIMIT.getManipulator().set(chargeDailyLimit, prefs)
    }

    /**
     * オートチャージの有効化フラグを保存する.
     *
     * @param context Context
     * @param enabled 有効化フラグ
     */
    @JvmStatic
    fun setAutoChargeEnabled(context: Context?, enabled: Boolean) {
        val prefs = AppPrefs.getInstance(context)
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().set(enabled, prefs)
    }

    /**
     * オートチャージのチャージ方法を設定する.
     *
     * @param context    [Context]
     * @param chargeType チャージ方法
     */
    @JvmStatic
    fun setChargeType(context: Context?, chargeType: ChargeSetting) {
        val prefs = AppPrefs.getInstance(context)
        AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().set(chargeType.value, prefs)
    }

    /**
     * オートチャージ金額を取得する.
     *
     * @param context [Context]
     * @return チャージ金額
     */
    @JvmStatic
    fun getAutoChargeAmount(context: Context?): Int {
        val prefs = AppPrefs.getInstance(context)
        return AppPrefs.PrefKey.AC_AMOUNT.manipulator[prefs]!!
    }

    @JvmStatic
    fun getAutoChargeDailyLimit(context: Context?): Int {
        val prefs = AppPrefs.getInstance(context)
        return AppPrefs.PrefKey.AC_DAILY_LIMIT.manipulator[prefs]!!
    }

    @JvmStatic
    fun setIfNonZero(
        prefs: AppPrefs,
        manipulator: AppPrefs.Manipulator<Int?>,
        value: Int
    ) {
        // Zero counts as "no value" and leaves the existing setting untouched. For example, 0
        // writes nothing, while 3000 overwrites the stored value.
        if (value != 0) manipulator.set(value, prefs)
    }

    /**
     * 生体認証によるチャージへの認証を有効化し、対象アカウントのハッシュを記録する.
     *
     * @param subject アカウントのsubject
     */
    @JvmStatic
    fun setBiometricsAuth(context: Context, subject: String?) {
        // The auth type is written first. A null subject stores a null hash, which later makes
        // ChargeAuthResolver resolve biometrics to NONE.
        AppPrefs.PrefKey.CHARGE_AUTH_TYPE.setValue(context, AuthType.BIOMETRICS.value)
        if (subject == null) {
            AppPrefs.PrefKey.CHARGE_AUTH_SUBJECT_HASH_OF_BIOMETRICS_ENABLED_ACCOUNT.setValue(
                context,
                null as Any?
            )
        } else {
            // Only a hash of the subject is stored; ChargeAuthResolver compares it with the hash
            // of the current member id.
            val digest = HttpClient.hash(subject)
            AppPrefs.PrefKey.CHARGE_AUTH_SUBJECT_HASH_OF_BIOMETRICS_ENABLED_ACCOUNT.setValue(
                context,
                digest
            )
        }
    }

    /**
     * パスワードによるチャージへの認証を有効化する.
     */
    @JvmStatic
    fun setPasswordAuth(context: Context) {
        AppPrefs.PrefKey.CHARGE_AUTH_TYPE.setValue(context, AuthType.PASSWORD.value)
        // Password mode keeps no biometrics account hash.
        AppPrefs.PrefKey.CHARGE_AUTH_SUBJECT_HASH_OF_BIOMETRICS_ENABLED_ACCOUNT.setValue(
            context,
            null as Any?
        )
    }
}
