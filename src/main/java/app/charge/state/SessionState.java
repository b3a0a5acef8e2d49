package app.charge.state;

import java.io.Serializable;

import app.model2.ExtendedRecord;

/**
 * Every field is null until assigned; serializing also writes the nested objects, so their types
 * must stay serializable.
 */
public final class SessionState implements Serializable {
    
    public String primaryLabel;
    
    public String secondaryLabel;
    
    public String footer;
    
    public SessionDetail summary;
    
    public SessionFlags flags;
    
    public String errorMessage;
    
    public SessionTimes times;
    
    public static final class SessionDetail extends ExtendedRecord {
        
        public String caption;
        
        public boolean visible;
        
    }
    
    /**
     * Unset fields read as 0, and nothing enforces that startTime comes before endTime.
     */
    public static final class SessionTimes implements Serializable {
        public long startTime;
        public long endTime;
        public long createdAt;
    }
    
    /**
     * Carries no state.
     */
    public static final class SessionMarker implements Serializable {
    }
    
    public static final class SessionFlags implements Serializable {
        public boolean active;
    }
}
