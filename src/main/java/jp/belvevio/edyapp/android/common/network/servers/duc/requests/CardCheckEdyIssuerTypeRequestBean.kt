/*
 * Builds an ApiRequest whose url is read from a string resource at construction and whose idToken
 * is serialized under the JSON key id_token, with context, idm and edyNo passed to the base class.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests

import android.content.Context
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest
import net.arnx.jsonic.JSONHint

class CardCheckEdyIssuerTypeRequestBean(
    context: Context,
    idm: String?,
    edyNo: String?,
    @get:JSONHint(name = "id_token")
    val idToken: String
    ) : ApiRequest(context, idm, edyNo) {
    init {
        this.url = context.getString(R.string.gateway_duc_server_card_card_check_edyissuertype)
    }
}
