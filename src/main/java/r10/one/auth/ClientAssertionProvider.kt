package r10.one.auth

import kotlinx.serialization.Serializable

/**
 * Where the token request gets its client assertion: a component of the app ([packageName] /
 * [className], e.g. the Play Integrity assertion service) started with [action] and its
 * configuration in the [extraKey] extra; it answers with a broadcast [receiverAction] whose
 * [clientAssertionExtraKey] extra holds the ClientAssertion.
 */
@Serializable
class ClientAssertionProvider(
    val packageName: String,
    val className: String,
    val extras: Map<String, String>,
    val action: String,
    val receiverAction: String,
    val extraKey: String,
    val clientAssertionExtraKey: String,
)
