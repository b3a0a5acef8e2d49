/*
 * Mutable holder for a single string value, null until assigned.
 */
package app.auth.request;

public final class SessionCode {
    
    public String value;
}
