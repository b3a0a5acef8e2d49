/*
 * Enum of block-list config keys. getValue reads the key's string from the singleton manager's
 * activated config cache, falls back to the default cache, and finally to an empty string.
 */
package app.config2;

import java.util.concurrent.Executor;

import configinternal.ConfigContainer;

public enum BlockListKey {
    BLOCK_LIST("blockList"),
    BLOCK_LIST_MESSAGE("blockListMessage");

    private final String key;

    BlockListKey(final String key) {
        this.key = key;
    }

    public String getValue() {
        // Reading mainExecutor initializes RemoteConfigManager
        final Executor executor = RemoteConfigManager.mainExecutor;
        // Touching the holder runs its static block, which builds and initializes the manager
        // before handing it out.
        final RemoteConfigManager manager = RemoteConfigManager.SingletonHolder.INSTANCE;
        final ConfigContainer config = manager.config.getHandler;
        String value = ConfigContainer.getString(config.activatedConfigsCache, key);
        // A key absent from both caches yields "" rather than null.
        if (value == null) {
            value = ConfigContainer.getString(config.defaultConfigsCache, key);
            if (value == null) {
                value = "";
            }
        }
        return value;
    }
}
