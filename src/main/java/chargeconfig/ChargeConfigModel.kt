package chargeconfig

import app.edy.errors.ApplicationShareInfo
import java.io.Serializable
import java.util.ArrayList
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import payment.model.ChargeSetting
import payment.model.CreditCardAvailability

/**
 * State of the card-info confirm screen (ChargeConfigInfoConfirm), kept in its saved state: the
 * parameter it was opened with, the card picked from the list, the security code typed in and
 * whether the registration runs with the lock flag. Also holds the transition parameters of the
 * charge-setting screens (the "TRANSITION_PARAMETER" extra).
 */
class ChargeConfigModel(@JvmField val param: ChargeConfigParam) : Serializable {

    @JvmField var selectedIndex: Int = 0

    @JvmField var securityCode: String? = null

    @JvmField var withLock: Boolean = false

    /**
     * What the card-info confirm screen (ChargeConfigInfoConfirm) is opened with: the Edy number
     * being set up, the text shown in the screen's message (the user name), the card token list
     * to pick from, the charge setting being registered and which cards may be used.
     */
    class ChargeConfigParam(
        @JvmField val edyNo: String?,
        @JvmField val userName: String?,
        @JvmField val cardInfoList: ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo>?,
        @JvmField val chargeSetting: ChargeSetting,
        @JvmField val availability: CreditCardAvailability?
    ) : Serializable {
        /**
         * The member's sign-in (ID token) from the older member-ID screens (ChargeConfigRakutenIdSelect,
         * ChargeConfigRakutenIdInput, ChargeConfigRakutenIdRegisteredInput), which their card confirmation
         * (ChargeConfigInfoConfirmNew) sends with the security-code check and the set-up; null when the
         * confirmation signs the member in itself (ChargeConfigInfoConfirm).
         */
        @JvmField var sessionId: String? = null

        constructor(
            edyNo: String?,
            userName: String?,
            cardInfoList: ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo>?,
            chargeSetting: ChargeSetting,
            availability: CreditCardAvailability?,
            sessionId: String?
        ) : this(edyNo, userName, cardInfoList, chargeSetting, availability) {
            this.sessionId = sessionId
        }

        /**
         * The IDm of the card being set up (upper-case hex), looked up from the cards this app
         * holds by edyNo; null when the card is not (or no longer) among them. Not saved with the
         * parameter: it is read again each time.
         */
        val cardNumber: String?
            get() = edyNo?.let { ApplicationShareInfo.getInstance().getEntry(it)?.details?.getCardIdm() }
    }

    /**
     * What the "no charge setting" screen (ChargeConfigUnset) is opened with: the Edy number of the
     * card without a charge setting.
     */
    class UnsetTransitionData(@JvmField val edyNo: String?) : Serializable
}
