package qe;

import java.io.Serializable;

import app.model2.BaseRecord;

/**
 * State of the settings screen ({@code SettingActivity}): the transition its caller handed over,
 * kept across recreation.
 */
public final class SettingModel implements Serializable {

    /** What the caller hands over (extra TRANSITION_PARAMETER); null when opened from the menu. */
    public Transition transition;

    /**
     * The card the settings are for: its record (label, name, flags), copied into the parameters
     * of each settings screen that opens from here.
     */
    public static final class Transition extends BaseRecord {
    }
}
