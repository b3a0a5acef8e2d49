/*
 * A final, generic, empty class with no state or behavior.
 */
package util.marker;

public final class MarkerType<T> {
}
