/*
 * Holds a settings provider as a ReportSender.Listener that ReportSender keeps.
 */
package reporting;

import com.google.firebase.crashlytics.internal.common.v_2;

public final class SettingsWrapper {
    public final ReportSender.Listener settings;

    public SettingsWrapper(v_2.j_2 settingsProvider) {
        this.settings = settingsProvider;
    }
}
