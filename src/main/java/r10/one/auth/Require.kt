/*
 * Optional claim and factor sets that one requirement asks for.
 */
package r10.one.auth

import kotlinx.serialization.Serializable

@Serializable
class Require(
    val claims: Set<String>? = null,
    val factors: Set<String>? = null
)
