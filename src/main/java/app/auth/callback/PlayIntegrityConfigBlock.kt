/*
 * Fills a ClientAssertionProviderBuilder with the package, the service class, the request and
 * response actions and the extra keys used for the Play Integrity assertion service, plus a string
 * config map.
 */
package app.auth.callback

import app.auth.request.ClientAssertionProviderBuilder

class PlayIntegrityConfigBlock(
    val packageName: String,
    val cloudProjectNumber: Long?,
    val timeout: Int,
) : (ClientAssertionProviderBuilder) -> Unit {

    override fun invoke(builder: ClientAssertionProviderBuilder) {
        builder.pkg = packageName
        builder.cls =
            "r10.one.auth.assertions.playintegrity.PlayIntegrityClientAssertionService"
        // With a cloud project number the map holds both entries, and otherwise only timeout. For
        // example, 1234 and 15 give cloud_project_number=1234 and timeout=15, while null and 15
        // give only timeout=15.
        builder.config = cloudProjectNumber?.let {
            mapOf(
                "cloud_project_number" to cloudProjectNumber.toString(),
                "timeout" to timeout.toUInt().toString(),
            )
        } ?: mapOf(
            "timeout" to timeout.toUInt().toString(),
        )
        builder.reqAction = "r10.one.auth.assertions.playintegrity.action.request"
        builder.resAction = "r10.one.auth.assertions.playintegrity.action.response"
        builder.configExtraKey = "r10.one.auth.assertions.playintegrity.extra.config"
        builder.clientAssertionExtraKey =
            "r10.one.auth.assertions.playintegrity.extra.client_assertion"
    }

}
