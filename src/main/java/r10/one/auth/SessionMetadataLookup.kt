/*
 * Resolves session metadata by key by decoding the stored JSON string, giving null when the key is
 * absent.
 */
package r10.one.auth

import app.auth.request.KeyValueStore
import app.json.JsonHolder as ConfigJson

internal class SessionMetadataLookup(
    private val storage: KeyValueStore,
) : (String) -> SessionMetadata? {

    override fun invoke(metadataKey: String): SessionMetadata? =
        storage.get(metadataKey)?.let { ConfigJson.json.decodeFromString(SessionMetadata.serializer(), it) }
}
