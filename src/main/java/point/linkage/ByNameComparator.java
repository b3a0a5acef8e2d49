package point.linkage;

import java.util.Comparator;

import point.model.PointEntry;

public final class ByNameComparator implements Comparator<PointEntry> {
    @Override
    public int compare(PointEntry p1, PointEntry p2) {
        return p1.time.compareTo(p2.time);
    }
}
