/*
 * Decides which charge authentication applies from the stored CHARGE_AUTH_TYPE and the current
 * member id. On first read it migrates the legacy "device" value to BIOMETRICS in prefs.
 */
package app.charge

import android.content.Context
import app.net.upload.HttpClient

object ChargeAuthResolver {

    fun resolveChargeAuthType(context: Context, memberId: String?): AutoChargeSettings.AuthType {
        val saved = AppPrefs.PrefKey.CHARGE_AUTH_TYPE.getValue(context) as String?

        return when {
            // The migration returns BIOMETRICS even when memberId is null. In that case the stored
            // hash is null, so the next call resolves to NONE.
            saved == AutoChargeSettings.AuthType.DEVICE -> {
                // 旧形式の値を生体認証へ移行する
                val migrated = AutoChargeSettings.AuthType.BIOMETRICS
                AppPrefs.PrefKey.CHARGE_AUTH_TYPE.setValue(context, migrated.value)

                val hashHex = memberId?.let { HttpClient.hash(it) }
                if (hashHex != null) {
                    AppPrefs.PrefKey.CHARGE_AUTH_SUBJECT_HASH_OF_BIOMETRICS_ENABLED_ACCOUNT
                        .setValue(context, hashHex)
                } else {
                    AppPrefs.PrefKey.CHARGE_AUTH_SUBJECT_HASH_OF_BIOMETRICS_ENABLED_ACCOUNT
                        .setValue(context, null)
                }
                migrated
            }

            saved == AutoChargeSettings.AuthType.BIOMETRICS.value -> {
                val hashHex = memberId?.let { HttpClient.hash(it) }
                val expected = hashHex?.let {
                    AppPrefs.PrefKey.CHARGE_AUTH_SUBJECT_HASH_OF_BIOMETRICS_ENABLED_ACCOUNT
                        .getValue(context) as String?
                }

                // Biometrics is kept only when the hash of memberId equals the hash saved by
                // setBiometricsAuth or by the migration. A null member id, a missing saved hash or
                // a different account gives NONE.
                if (hashHex != null && expected != null && AppUtils.equalsNullSafe(hashHex, expected)) {
                    AutoChargeSettings.AuthType.BIOMETRICS
                } else {
                    AutoChargeSettings.AuthType.NONE
                }
            }

            else -> {
                AutoChargeSettings.AuthType.getByString(saved)
            }
        }
    }
}
