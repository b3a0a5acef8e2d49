/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package configinternal;

import remoteconfig.ConfigValue;

/** A value with where it came from: 2 activated, 1 default, 0 none (empty). */
public final class ConfigValueImpl implements ConfigValue {
    public final String value;
    public final int source;

    public ConfigValueImpl(String value, int source) {
        this.value = value;
        this.source = source;
    }

    @Override
    public String asString() {
        return source == 0 ? "" : value;
    }

    @Override
    public int getSource() {
        return source;
    }
}
