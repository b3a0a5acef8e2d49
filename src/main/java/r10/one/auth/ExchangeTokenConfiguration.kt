package r10.one.auth

import kotlinx.serialization.Serializable

/**
 * The specification of one exchange token in an artifact request ("tokens::exchange" entry): the
 * service the token is for and the scopes it carries. Replies are matched to requests by the
 * position of their audience (findTokenForAudience).
 */
@Serializable
class ExchangeTokenConfiguration(
    val audience: String,
    val scopes: Set<String> = emptySet(),
)
