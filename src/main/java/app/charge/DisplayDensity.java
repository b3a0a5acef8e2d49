/*
 * Four screen density buckets, HDPI up to XXXHDPI, whose getEntries returns a Kotlin EnumEntries
 * list built once from values().
 */
package app.charge;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Dpi-based screen density. */
public enum DisplayDensity {
    HDPI,
    XHDPI,
    XXHDPI,
    XXXHDPI;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DisplayDensity> getEntries() {
        return $ENTRIES;
    }
}
