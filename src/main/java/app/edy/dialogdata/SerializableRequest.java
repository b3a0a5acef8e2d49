/*
 * Immutable serializable request with three constructors. Each constructor fills a different
 * subset of fields and fixes the rest: the level form sets the two levels, the labelled form sets
 * label, extra and enabled, and the flag form sets only name. Any field a constructor does not
 * take is null, false or zero.
 */
package app.edy.dialogdata;

import java.io.Serializable;

public final class SerializableRequest implements Serializable {
    public final String active;
    public final String value;
    public final boolean enabled;
    public final String label;
    public final boolean hidden;
    public final int minLevel;
    public final int maxLevel;
    public final String extra;
    public final boolean name;

    public SerializableRequest(String active, String value, int minLevel, int maxLevel) {
        this.active = active;
        this.value = value;
        this.enabled = false;
        this.label = null;
        // Only this constructor sets hidden to true, so hidden marks requests built with a level
        // range.
        this.hidden = true;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.extra = null;
        this.name = false;
    }

    public SerializableRequest(String active, String value, String label, String extra, boolean enabled) {
        this.active = active;
        this.value = value;
        this.enabled = enabled;
        this.label = label;
        this.hidden = false;
        this.minLevel = 0;
        this.maxLevel = 0;
        this.extra = extra;
        this.name = false;
    }

    public SerializableRequest(String active, String value, boolean name) {
        this.active = active;
        this.value = value;
        this.enabled = false;
        this.label = null;
        this.hidden = false;
        this.minLevel = 0;
        this.maxLevel = 0;
        this.extra = null;
        this.name = name;
    }
}
