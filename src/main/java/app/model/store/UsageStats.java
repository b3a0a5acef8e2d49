/*
 * Serializable holder wrapping one UsageCounters, a NamedRecord subclass that adds three long
 * counter fields.
 */
package app.model.store;

import app.model2.NamedRecord;

import java.io.Serializable;

public final class UsageStats implements Serializable {
    public UsageCounters counters;

    public static final class UsageCounters extends NamedRecord {
        public long firstCount;
        public long secondCount;
        public long thirdCount;
    }
}
