/*
 * Flow subtype that declares no members of its own.
 */
package app.flow;

public interface StateFlow<T> extends Flow<T> {
}
