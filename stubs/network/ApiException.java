/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. A request of the SDK's service that failed.
 */
package network;

/** A request to the sign-in service that failed. */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
