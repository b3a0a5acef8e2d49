/*
 * Serializable class holding no state, only declaring the nested NamedRecord subtype ResultEntry.
 */
package app.charge.state;

import java.io.Serializable;

import app.model2.NamedRecord;

public final class ResultStore implements Serializable {
    
    public static final class ResultEntry extends NamedRecord {
    }
}
