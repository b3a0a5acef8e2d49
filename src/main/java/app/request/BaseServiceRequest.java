package app.request;

import auth.ClientCredentialsRequest;

/**
 * A token request of the app itself to the push (PNP) service: the app's client credentials and
 * the client_credentials grant, no member involved.
 */
public class BaseServiceRequest extends ClientCredentialsRequest {
}
