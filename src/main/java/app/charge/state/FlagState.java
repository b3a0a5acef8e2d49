/*
 * Serializable wrapper around a record extending ExtendedRecord with one enabled flag, false by
 * default.
 */
package app.charge.state;

import java.io.Serializable;

import app.model2.ExtendedRecord;

public final class FlagState implements Serializable {
    
    public FlagDetail state;
    
    public static final class FlagDetail extends ExtendedRecord {
        
        public boolean enabled;
    }
}
