/*
 * Mutable holder for requested scope names and an audience string.
 */
package app.auth.request;

import java.util.Set;

public final class ScopeRequest {

    public Set<String> scopes;
    
    public String audience;
}
