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

    /** The receipt amount entered on the confirm screen when the card's limit is exceeded (primaryLabel), as typed. */
    public String getPrimaryLabelLabel() {
        return primaryLabel;
    }

    public void setPrimaryLabelLabel(String amount) {
        primaryLabel = amount;
    }

    public String getReceiptAmount() {
        return primaryLabel;
    }
    
    public static final class SessionDetail extends ExtendedRecord {
        
        public String caption;
        
        public boolean visible;

        /** The card's Edy number (BaseRecord.label, copied from the card's record). */
        public String getCardNumber() {
            return label;
        }

        /** The card's IDm (NamedRecord.name, copied from the card's record). */
        public String getCardId() {
            return name;
        }

        /** The card balance before the move (ExtendedRecord.priority), as the move request sends it. */
        public long getChargeMinimum() {
            return priority;
        }

        /** The rate the move request sends (NamedRecord.count). */
        public int getServiceType() {
            return count;
        }
        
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
