package app.notification.charge;

/**
 * What ChargeNotificationJob holds of the worker that started it (SoroSoroWorkerHolder implements
 * it): the job casts it back to the holder to set or reset that worker's result when the chip
 * session ends. A null holder means no worker waits for the result.
 */
public interface SessionTracker {
}
