/*
 * Success continuation that takes a SettingsResponse and hands it to
 * SettingsRequestSender.handleSettingsResponse, together with the stored sender, app identifier,
 * settings controller and executor. It returns null rather than a follow-up task, so the chain
 * does not wait for any request started there.
 */
package app.crashreport;

import app.settings.SettingsController;
import app.settingsdata.SettingsResponse;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ReportSendContinuation implements SuccessContinuation {
    public final SettingsRequestSender sender;
    public final String appIdentifier;
    public final SettingsController settingsController;
    public final Executor executor;

    public ReportSendContinuation(SettingsRequestSender requestSender, String appIdentifier, SettingsController settingsController, ExecutorService executor) {
        this.sender = requestSender;
        this.appIdentifier = appIdentifier;
        this.settingsController = settingsController;
        this.executor = executor;
    }

    @Override
    public final Task then(Object obj) throws Exception {
        // The cast fails with ClassCastException if the prior task produced anything but a
        // SettingsResponse.
        SettingsResponse settingsResponse = (SettingsResponse) obj;
        SettingsController settingsController = this.settingsController;
        Executor executor = this.executor;
        String str = this.appIdentifier;
        SettingsRequestSender.handleSettingsResponse(this.sender, settingsResponse, str, settingsController, executor);
        return null;
    }
}
