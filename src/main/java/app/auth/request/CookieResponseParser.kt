/*
 * Function object that decodes the "cookie::ra" artifact of the ArtifactResponse given at
 * construction into a CookieResponseModel, ignoring its own JsonObject argument.
 */
package app.auth.request

import app.auth.support.ResponseDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import r10.one.auth.ArtifactResponse
import r10.one.auth.internal.CookieResponseModel

internal class CookieResponseParser(
    private val response: ArtifactResponse,
) : (JsonObject) -> CookieResponseModel {

    override fun invoke(it: JsonObject): CookieResponseModel {
        // A missing "cookie::ra" entry fails the cast and throws rather than returning null.
        return ResponseDecoder.decode(
            CookieResponseModel.serializer(),
            response.values["cookie::ra"] as JsonElement,
        )
    }

}
