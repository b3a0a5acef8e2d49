package app.config2;

/**
 * Receiver of a Remote Config fetch's outcome (RemoteConfigManager.fetch): FetchSuccessListener and
 * FetchFailureListener hand the result to it. app.provider.RequestProvider is the one kind, carrying the
 * StartupChecker whose start-up waits for the fetch.
 */
public interface FetchCallback {
}
