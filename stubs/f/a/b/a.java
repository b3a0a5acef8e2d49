/*
 * Stand-in for the member sign-in SDK's request failure under its obfuscated name f.a.b.a (the SDK is
 * not served by any registry): a request that did not complete, with the service's or the network's
 * error as its cause.
 */
package f.a.b;

public class a extends Exception {
    private static final long serialVersionUID = 1L;

    public a(String message, Throwable cause) {
        super(message, cause);
    }
}
