/*
 * Serializable wrapper around one ResultDetail, a NamedRecord subtype adding no fields.
 */
package app.charge.state;

import java.io.Serializable;

import app.model2.NamedRecord;

public final class ResultState implements Serializable {
    
    public ResultDetail detail;
    
    public static final class ResultDetail extends NamedRecord {
    
    }
}
