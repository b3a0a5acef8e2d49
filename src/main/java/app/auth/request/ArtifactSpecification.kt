/*
 * One entry for ArtifactJsonBuilder: key, value to encode, and whether repeats form an array.
 */
package app.auth.request

import kotlinx.serialization.SerializationStrategy

data class ArtifactSpecification<T : Any>(
    val identifier: String,
    val configuration: T,
    val serializer: SerializationStrategy<T>?,
    val allowSiblings: Boolean,
)
