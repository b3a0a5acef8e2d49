/*
 * Sets up the receiver's credentials to get client assertions through Play Integrity, using a
 * ClientAssertionProvider built from a builder that PlayIntegrityConfigBlock fills in.
 */
package app.auth.callback

import app.auth.request.ClientAssertionProviderBuilder
import app.auth.request.ClientCredentials
import r10.one.auth.ClientAssertionProvider

fun ClientCredentials.usePlayIntegrity(packageName: String, cloudProjectNumber: Long?) {
    // Fixed at 15, and written into the config map as the string "15".
    val timeout = 15
    val configBlock = PlayIntegrityConfigBlock(packageName, cloudProjectNumber, timeout)
    val builder = ClientAssertionProviderBuilder()
    configBlock.invoke(builder)
    val urlHandler = ClientAssertionProvider(
        builder.pkg,
        builder.cls,
        builder.config,
        builder.reqAction,
        builder.resAction,
        builder.configExtraKey,
        builder.clientAssertionExtraKey,
    )
    this.assertionProvider = urlHandler
}
