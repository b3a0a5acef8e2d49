/*
 * Holds the state of the charge-amount input screen. addCharge adds an increment to the chosen
 * amount, clamps the sum to the per-charge and total limits, and publishes both the clamped amount
 * and a ChargeResult that says which limit applied. The amount, the resulting balance and an
 * auth-type flag are backed by SavedStateHandle, so they survive recreation. The limit fields and
 * balanceStep are plain vars that start at 0, and a 0 limit clamps every amount to 0, so callers
 * set them before calling addCharge.
 */
package jp.belvevio.edyapp.android.view.charge.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.biometric.BiometricAuth
import app.model4.ChargeRequest

class ChargeInputViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    AndroidViewModel(application) {

    lateinit var parameter: ChargeRequest

    var balanceStep = 0

    var totalLimit = 0

    var onceLimit = 0

    val chargeAmount: MutableLiveData<Int>

    val authTypeNotSelected: MutableLiveData<Boolean>

    val biometricChecker = BiometricAuth()

    val edyBalance: MutableLiveData<Int>

    fun getChargeResult(): MutableLiveData<ChargeResult> {
        return chargeResultLive
    }

    val chargeResultLive by lazy {
        MutableLiveData(ChargeResult.CHARGE_OK)
    }

    val resultPlaceholder by lazy {
        MutableLiveData<ChargeResult>()
    }

    /**
     * The once limit is checked first, so a sum over both limits reports ONCE_LIMIT_OVER and is
     * clamped to the smaller limit. Example: onceLimit 50000, totalLimit 30000, amount 20000,
     * balance 40000 gives 60000, which is flagged ONCE_LIMIT_OVER, clamped to 50000 and then to
     * 30000. edyBalance then becomes balanceStep plus 30000.
     */
    fun addCharge(balance: Int) {
        val userAmount = chargeAmount.value!!
        var limitedAmount = userAmount + balance
        if (onceLimit < limitedAmount) {
            getChargeResult().value = ChargeResult.ONCE_LIMIT_OVER
            limitedAmount = onceLimit
            if (totalLimit < limitedAmount) {
                limitedAmount = totalLimit
            }
        } else if (totalLimit < limitedAmount) {
            getChargeResult().value = ChargeResult.TOTAL_LIMIT_OVER
            limitedAmount = totalLimit
        } else {
            getChargeResult().value = ChargeResult.CHARGE_OK
        }
        chargeAmount.value = limitedAmount
        edyBalance.value = balanceStep + chargeAmount.value!!
    }

    enum class ChargeResult {

        CHARGE_OK,

        ONCE_LIMIT_OVER,

        TOTAL_LIMIT_OVER
    }

    init {
        // getLiveData writes the default 0 only when the key is absent, so a restored amount and
        // balance are kept; authTypeNotSelected has no default and stays null until something sets
        // it.
        chargeAmount = savedStateHandle.getLiveData("CHARGE_AMOUNT", Integer.valueOf(0))
        authTypeNotSelected =
            savedStateHandle.getLiveData<Boolean>("IS_AUTH_TYPE_NOT_SELECTED_AT_START_ACTIVITY")
        edyBalance = savedStateHandle.getLiveData("EDY_BALANCE", Integer.valueOf(0))
    }
}
