/*
 * Wraps a notification worker as a SessionTracker so ChargeNotificationJob can reach the worker's
 * result holder after a card session.
 */
package app.notification.charge;

import jp.belvevio.edyapp.android.logic.sorosoro.SoroSoroNotificationWorker;

public final class SoroSoroWorkerHolder implements SessionTracker {
    public final SoroSoroNotificationWorker worker;

    public SoroSoroWorkerHolder(SoroSoroNotificationWorker soroSoroNotificationWorker) {
        this.worker = soroSoroNotificationWorker;
    }
}
