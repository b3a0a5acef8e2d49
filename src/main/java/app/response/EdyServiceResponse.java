package app.response;

/**
 * Reply of the device registration with the Edy push service.
 */
public final class EdyServiceResponse extends PnpLoginResponse {
}
