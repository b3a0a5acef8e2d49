package flags;

import app.config2.RemoteConfigManager;
import configinternal.ConfigContainer;

/** Display switches the app reads from its remote settings (Remote Config, its defaults when none were fetched). */
public enum DisplayFlag {

    /** Whether the charge screens show the lead to the cash charge. */
    DISPLAY_FLAG_FOR_LEADING_TO_RAKUTENCASH("displayFlagForLeadingToRakutenCash");

    private final String key;

    DisplayFlag(String key) {
        this.key = key;
    }

    /** The switch: true only when the activated (else the default) setting is "true". */
    public Boolean getValue() {
        ConfigContainer config = RemoteConfigManager.SingletonHolder.INSTANCE.config.getHandler;
        String value = ConfigContainer.getString(config.activatedConfigsCache, key);
        if (value == null) {
            value = ConfigContainer.getString(config.defaultConfigsCache, key);
        }
        return "true".equals(value);
    }
}
