/*
 * Declares five shared typed keys; each is a separate MarkerType instance, so clientCallKey and
 * serverCallKey are distinct objects though both carry BodyBuilder, as are responseKey and
 * requestKey for Response.
 */
package app.channel.copy;

import app.content.ResponseBody;
import io.ktor.client.request.HttpRequestBuilder;
import nfc.felica.state.Response;
import util.marker.MarkerType;

public final class AttributeKeys {

    public static final MarkerType<BodyBuilder> clientCallKey = new MarkerType<>();
    public static final MarkerType<BodyBuilder> serverCallKey = new MarkerType<>();
    public static final MarkerType<Response> responseKey = new MarkerType<>();
    public static final MarkerType<ResponseBody> responseBodyKey = new MarkerType<>();
    public static final MarkerType<Response> requestKey = new MarkerType<>();
}
