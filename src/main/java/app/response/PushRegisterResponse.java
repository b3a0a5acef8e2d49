package app.response;

/**
 * Reply of the push registration's token step: the access token that authorises the device
 * registration ({@link EdyServiceResponse}'s request).
 */
public final class PushRegisterResponse extends GrantTypeResponse {
}
