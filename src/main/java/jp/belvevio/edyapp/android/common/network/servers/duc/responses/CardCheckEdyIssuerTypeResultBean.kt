/*
 * Holds a server response that lists, for each Edy number, an issuer type saying whether charging
 * is allowed; JSONIC fills the fields through the setters named in the hints.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse
import net.arnx.jsonic.JSONHint
import java.io.Serializable

class CardCheckEdyIssuerTypeResultBean : ApiResponse() {

    @set:JSONHint(name = "edy_availability_list")
    var edyAvailabilityInfoList: List<EdyAvailabilityInfo>? = null
        get() {
            // A null field reads as a new empty list, so callers can iterate without null checks,
            // but items added to that list are not kept.
            return field ?: mutableListOf()
        }

    class EdyAvailabilityInfo : Serializable {

        @set:JSONHint(name = "edyno")
        var edyNo: String? = null

        @set:JSONHint(name = "issuer_type")
        var issuerType: IssuerType? = null
    }

    /**
     * ICカード発行者種別
     * 0:チャージ不可
     * 1:チャージ可
     */
    enum class IssuerType(private val value: Int) {

        UNABLE_CHARGE(0),
        ENABLE_CHARGE(1),

    }

}
