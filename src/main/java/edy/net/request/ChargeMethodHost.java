package edy.net.request;

/**
 * A running server request that a screen or dialog can cancel (ApiAsyncTask, RequestLoader).
 */
public interface ChargeMethodHost {
    /**
     * Cancels the request in flight; a request that has not started or has finished is left as it is.
     */
    void cancel();

    /**
     * The progress dialog shown for the request was dismissed: the request is no longer wanted.
     */
    default void onDialogDismissed() {
        cancel();
    }
}
