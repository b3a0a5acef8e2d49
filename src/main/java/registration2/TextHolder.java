/*
 * Serializable holder of one mutable text string.
 */
package registration2;

import java.io.Serializable;

public final class TextHolder implements Serializable {

    public String text;
}
