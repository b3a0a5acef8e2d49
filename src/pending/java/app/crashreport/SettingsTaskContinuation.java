/*
 * Success continuation that ignores the previous result and continues with the task held by the
 * settings controller's task provider, so the chain waits for that task.
 */
package app.crashreport;

import app.settings.SettingsController;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

public final class SettingsTaskContinuation implements SuccessContinuation {
    public final SettingsController settingsController;

    public SettingsTaskContinuation(SettingsController settingsController) {
        this.settingsController = settingsController;
    }

    @Override
    public final Task then(Object obj) throws Exception {
        return settingsController.taskProvider.get().getTask();
    }
}
