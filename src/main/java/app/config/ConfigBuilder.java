/*
 * Pairs a fixed Context with a mutable tag and an enabled flag that starts false.
 */
package app.config;

import android.content.Context;

public final class ConfigBuilder {

    public final Context context;
    public boolean enabled;
    public String tag;

    public ConfigBuilder(Context context) {
        this.enabled = false;
        this.context = context;
    }
}
