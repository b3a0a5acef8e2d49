/*
 * Immutable holder for three reflected Method handles, named for OpenSSL, hostname setting and
 * ALPN, all fixed at construction.
 */
package ssl;

import java.lang.reflect.Method;

public final class ReflectedMethods {
    public ReflectedMethods(Method openSslMethod, Method setHostnameMethod, Method alpnMethod) {
        this.openSslMethod = openSslMethod;
        this.setHostnameMethod = setHostnameMethod;
        this.alpnMethod = alpnMethod;
    }

    public final Method openSslMethod;

    public final Method setHostnameMethod;

    public final Method alpnMethod;
}
