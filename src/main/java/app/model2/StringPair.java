/*
 * Immutable serializable pair of two strings, either of which may be null.
 */
package app.model2;

import java.io.Serializable;

public final class StringPair implements Serializable {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
