/*
 * Orders PointEntry values by the natural order of their time field; no other field is compared.
 */
package point.linkage;

import java.util.Comparator;

import point.model.PointEntry;

public final class ByNameComparator implements Comparator<PointEntry> {
    @Override
    public int compare(PointEntry first, PointEntry second) {
        return first.time.compareTo(second.time);
    }
}
