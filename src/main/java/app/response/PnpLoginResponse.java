package app.response;

import edy.net.request.ApiResponse;

/**
 * Reply of the PNP service to a device login (registration of the device, its push token and
 * Edy number).
 */
public class PnpLoginResponse extends ApiResponse {

    /** HTTP status of the reply: 200 when the service took the registration. */
    public int getStatusCode() {
        return getHttpResponseCode();
    }
}
