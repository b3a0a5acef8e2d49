/*
 * Serializable holder for one Snapshot. createRequest turns that Snapshot into a BaseRecord, using
 * its name3 as the key into the ApplicationShareInfo singleton to fill in card data.
 */
package app.state2;

import app.edy.errors.ApplicationShareInfo;
import app.model2.BaseRecord;
import app.model2.NamedRecord;

import java.io.Serializable;

public final class SnapshotHolder implements Serializable {

    public SnapshotHolder() {
    }

    public Snapshot snapshot;

    public static final class Snapshot extends NamedRecord {

        public String name3;

        public String description;

        public Snapshot() {
        }
    }

    public final BaseRecord createRequest() {

        final BaseRecord request = new BaseRecord();
        final Snapshot current = this.snapshot;
        final String key = request.label = current.name3;
        request.name = current.name;
        // Both lookups use name3 as the key. snapshot must be set first, or reading name3 throws
        // NullPointerException. If keyVersion is wider than a byte, the byte cast keeps only its
        // low 8 bits.
        request.sequence = ApplicationShareInfo.getInstance().getEntry(key).card.issueDate;

        request.flags = (byte) ApplicationShareInfo.getInstance().getEntry(current.name3).card.keyVersion;
        return request;
    }
}
