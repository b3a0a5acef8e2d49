/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package remoteconfig;

/** One config value. */
public interface ConfigValue {
    String asString();

    int getSource();
}
