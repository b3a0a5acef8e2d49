package app.request2;

import app.request.BaseServiceRequest;

/**
 * First step of the push registration: asks the PNP service for an access token with the app's
 * client credentials (its URL is set by the caller).
 */
public final class PushRegisterRequest extends BaseServiceRequest {
}
