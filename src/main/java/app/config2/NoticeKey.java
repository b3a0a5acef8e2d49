/*
 * Enum of notice-related remote config keys, each resolved through the singleton manager's caches.
 * getValue wraps the activated value with source 2, otherwise the default value with source 1, and
 * otherwise an empty string with source 0. getValueAsString builds on getValue and turns source 0
 * into an empty string.
 */
package app.config2;

import java.util.concurrent.Executor;

import configinternal.ConfigContainer;
import configinternal.ConfigValueImpl;
import remoteconfig.ConfigValue;

public enum NoticeKey {

    APP_FORCE_UPGRADE("appForceUpgrade"),

    APP_OPTIONAL_UPGRADE("appOptionalUpgrade"),

    INFORMATION_FOR_NON_ISSUE_TOP("informationForNonIssueTop"),

    ENAVI_NOTIFICATION_MESSAGE("enaviNotificationMessage"),

    MNO_BANNER_IMAGE("mnoBannerImage"),

    APP_CLOSE_FOR_TOP_PAGE("appCloseForTopPage"),

    APP_CLOSE_NOTIFICATION("appCloseNotification"),

    LOCAL_GOVERNMENT_MYNUMBER("localGovernmentMyNumber");


    private final String key;

    NoticeKey(final String key) {
        this.key = key;
    }

    public ConfigValue getValue() {
        // Reading mainExecutor initializes RemoteConfigManager
        final Executor executor = RemoteConfigManager.mainExecutor;
        // Reading the holder builds and initializes the manager on first use.
        final RemoteConfigManager manager = RemoteConfigManager.SingletonHolder.INSTANCE;
        final ConfigContainer config = manager.config.getHandler;
        final String activatedValue = ConfigContainer.getString(config.activatedConfigsCache, key);
        if (activatedValue != null) {
            return new ConfigValueImpl(activatedValue, 2);
        }
        final String defaultValue = ConfigContainer.getString(config.defaultConfigsCache, key);
        // For example, a key present only in the defaults XML gives source 1 with its default
        // text.
        return defaultValue != null ? new ConfigValueImpl(defaultValue, 1) : new ConfigValueImpl("", 0);
    }

    public String getValueAsString() {
        final ConfigValueImpl value = (ConfigValueImpl) getValue();
        // Source 0 means neither cache had the key, so "" is returned without looking at the
        // wrapped value.
        if (value.source == 0) {
            return "";
        }
        final String result = value.value;
        // Non-zero sources carry cache strings already checked non-null, yet a null here throws
        // rather than returning null.
        if (result == null) {
            throw new IllegalArgumentException("Value is null, and cannot be converted to the desired type.");
        }
        return result;
    }
}
